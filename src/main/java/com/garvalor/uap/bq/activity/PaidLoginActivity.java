/*
 * Builds a two-pane sliding-menu screen with a left and a centre fragment, after storing the
 * default service URL in AppConfigure. Keeps track of the one SlideView that is expanded, so
 * opening another row collapses the previous one. A click on a delete item shows a confirmation
 * dialog.
 */
package com.garvalor.uap.bq.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.control.LeftFragment;
import com.garvalor.uap.bq.control.RightFragment;
import com.garvalor.uap.bq.control.SlideView;
import com.garvalor.uap.bq.control.SlidingMenu;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaidLoginActivity extends BaseActivity implements SlideView.OnSlideListener, View.OnClickListener{

	SlidingMenu mSlidingMenu;
	Button setBtn = null;

	public SlideView mLastSlideViewWithStatusOn;
	public LeftFragment leftFragment;
	public RightFragment centerFragment;
	
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
	}

	@Override
	public void onLoadConfigure() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_main);
		// The configuration is updated before the fragments are created, and the layout must
		// already be set, because init finds the sliding menu by id.
		loadUserConfig();
		init();
	}

	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}

	@Override
	public void dataBind() {
		super.dataBind();
	}
	
	private void loadUserConfig() {
		// If getDefaultUrl throws, save is skipped, so the stored configuration keeps its previous
		// default URL.
		try {
			AppConfigure.load(this);
			AppConfigure.setDefaultUrl(getDefaultUrl());
			AppConfigure.save(this);

		} catch (JSONException ee) {
			ee.printStackTrace();
		}
	}
	
	/* 获取服务列表中默认服务的url */
	private String getDefaultUrl() throws JSONException {
		String defaultSerUrl = "";
		JSONArray services = AppConfigure.getServers();
		// The first service whose reserve flag is true wins; with none, the default URL becomes
		// "". The flag must be a JSON boolean, or the cast fails.
		for (int i = 0; i < services.length(); i++) {// 获取当前服务列表和默认服务
			JSONObject defaultSer = services.getJSONObject(i);
			boolean isdefault = (Boolean)defaultSer.get(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE);
			if (isdefault) {// 为默认服务
				defaultSerUrl = defaultSer.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL);// 默认服务url
				break;
			}
		}
		return defaultSerUrl;
	}
	
	@SuppressLint("NewApi")
	@TargetApi(11)
	private void init() {

		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(
				R.layout.left_frame, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(
				R.layout.center_frame, null));

		// The left and centre views are set on the menu first, so their frame ids exist when both
		// fragments are placed in a single transaction.
		FragmentTransaction t = this.getFragmentManager().beginTransaction();
		leftFragment = new LeftFragment();
		t.replace(R.id.left_frame, leftFragment);
		centerFragment = new RightFragment();
		t.replace(R.id.center_frame, centerFragment);
		t.commit();
	}
	
	public void showLeft(){
		// The left fragment's adapter must already exist, so this works only after the transaction
		// in init has run.
		leftFragment.adapter.notifyDataSetChanged();
		this.mSlidingMenu.showLeftView();
	}
	
	@Override
	public void onSlide(View view, int status) {
		// Collapses the previously expanded row when a different row reports a slide.
		if (mLastSlideViewWithStatusOn != null&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		// 2: 滑动项处于展开状态
		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.delete){
			Log.e("Tag", "onClick v="+v);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	        builder.setTitle("提示").setMessage("确定删此条目？")  
	               .setNegativeButton("取消",null);  
	        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {                
                @Override  
                public void onClick(DialogInterface dialog, int which) {  
                } 
           });  
	        builder.show();
		}
	}
}
