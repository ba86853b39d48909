/*
 * Shows a home list screen whose title bar switches between a normal, a search and a share mode
 * through three buttons. onLoadConfigure sends the list request with this activity as the callback
 * and sets the layout. onLoadContentView then wires the views and fills the list with one local
 * JSON item, and it depends on that layout already being set. Share mode rewrites the title
 * buttons, including their view ids, and sets isShare on every adapter item; cancelling reverses
 * both. Search mode hides the title controls and adds an inflated search bar to the title layout,
 * and that bar's cancel button removes it again.
 */
package com.garvalor.uap.bq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.control.FirstPageListView;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.model.FirstPageListViewAdapter;
import com.garvalor.uap.bq.server.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstPageActivity extends BaseActivity implements HttpHelper.IHttpResponse {
	private Button shareBtn = null;
	private Button searchBtn = null;
	private Button userSetBtn = null;
	/**
	 * View id given to the share button while share mode is on.
	 */
	private static final int DEFINESHARE = 10000004;
	/**
	 * View id given to the user-setting button in share mode; the click switch maps this id to
	 * cancelShare.
	 */
	private static final int CANCELSHARE = 10000005;
	private FirstPageListView listView = null;
	private LinearLayout firstPageTitle = null;
	/**
	 * Inflated search bar. It is non-null only while attached to firstPageTitle, and search and
	 * searchEvent rely on that.
	 */
	private View mView = null;
	private TextView titleText = null;
	private FirstPageListViewAdapter adapter = null;
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		initView();
	}
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		// The list request goes out with this activity as the HttpHelper response callback.
		loadListConfig();
	    setContentView(R.layout.first_page_activity);
	}
	
	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}
	
	@Override
	public void dataBind() {
		super.dataBind();
	}
	
	private void loadListConfig(){
		ServerRequestUtil.firstPageListServer(AppConfigure.getDefaultUrl(), this);
	}
	
	private void initView() {
		shareBtn = (Button) findViewById(R.id.first_share_image_btn);
		shareBtn.setOnClickListener(onclick);
		searchBtn = (Button) findViewById(R.id.first_search_imagebtn);
		searchBtn.setOnClickListener(onclick);
		userSetBtn = (Button) findViewById(R.id.first_user_set_iamge);
		userSetBtn.setOnClickListener(onclick);
		titleText = (TextView) findViewById(R.id.firstwebviewtitle);
		firstPageTitle = (LinearLayout) findViewById(R.id.firstpagetitle);
		listView = (FirstPageListView) findViewById(R.id.firstpagelistview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("点击",position+"点击成功");
			}
		});
		// Seeds the list with one local item. It carries the same isShare flag that canShare and
		// cancelShare toggle for every item.
		JSONObject item = new JSONObject();
		JSONArray arr = new JSONArray();
		try {
			item.put("name", "销售分析");
			item.put("time", "2015-10-27");
			item.put("description", "所有者：ll");
			item.put("isShare", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		arr.put(item);
		adapter = new FirstPageListViewAdapter(this,arr);
		listView.setAdapter(adapter);
	}
    
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dispatches on the view's current id, which canShare and cancelShare rewrite, so one
			// button reaches different cases by mode. For example, after canShare the user
			// button's id is CANCELSHARE, so a tap calls cancelShare instead of opening settings.
			switch(v.getId())
			{
			case R.id.first_share_image_btn:
				canShare();
				break;
			case R.id.first_search_imagebtn:
				search();
				break;
			case R.id.first_user_set_iamge:
				openUserSettingActivity();
				break;
			case CANCELSHARE:
				cancelShare();
				break;
			}
		}
	};

	
	private void search() {
		userSetBtn.setVisibility(View.GONE);
		shareBtn.setVisibility(View.GONE);
		searchBtn.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
		// Makes the search bar fill the title layout, centred.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER;
		// Adds the bar only when none is attached, so it is never added twice. getView inflates it
		// and stores it in mView.
		if(mView == null)
			firstPageTitle.addView(getView(),lp);
	}

	/**
	 * Inflates the search bar once and caches it in mView. Its cancel button empties the input and
	 * hands control to searchEvent to restore the title.
	 */
	private View getView(){
		if(mView == null){			
			mView = LayoutInflater.from(this).inflate(R.layout.new_search_title,null);
			final EditText inputEdit = (EditText) mView.findViewById(R.id.et_input_new);
			inputEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			Button cancle = (Button) mView.findViewById(R.id.btn_cancel_new);
			cancle.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								inputEdit.setText("");
								searchEvent(v);
							}
						});
			
		}
		return mView;
	}
	
	
	/**
	 * Shows the title controls again and detaches the search bar. Resetting mView to null makes
	 * the next search inflate a fresh bar.
	 */
	private void searchEvent(View v) {
		userSetBtn.setVisibility(View.VISIBLE);
		shareBtn.setVisibility(View.VISIBLE);
		searchBtn.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		if(mView != null) {
			firstPageTitle.removeView(mView);
			mView = null;
		}
	}

	/**
	 * overridePendingTransition must follow startActivity for the left-in and right-out slide to
	 * apply.
	 */
	private void openUserSettingActivity(){
		Intent intent = new Intent();
		intent.setClass(this, UserSettingViewActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * Leaves share mode: restores the drawables, clears the labels and gives both buttons back
	 * their layout ids so onclick routes them to sharing and settings again. It then clears
	 * isShare on every item and redraws the list.
	 */
	private void cancelShare(){
		userSetBtn.setBackgroundResource(R.drawable.user_set);
		userSetBtn.setText("");
		userSetBtn.setId(R.id.first_user_set_iamge);
		searchBtn.setVisibility(View.VISIBLE);
		shareBtn.setBackgroundResource(R.drawable.share_btn);
		shareBtn.setText("");
		shareBtn.setId(R.id.first_share_image_btn);
		// Items are cast to JSONObject and changed in place, so the redraw shows the change only
		// if getItem returns the adapter's own objects.
		int count = adapter.getCount();
		for(int i = 0;i < count;i++){
			JSONObject item = (JSONObject) adapter.getItem(i);
			try {
				item.put("isShare", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Enters share mode: both buttons become white-text buttons labelled cancel and confirm on a
	 * dark fill, and their ids become CANCELSHARE and DEFINESHARE. Search is hidden and every item
	 * is flagged isShare true.
	 */
	private void canShare(){
		userSetBtn.setBackgroundColor(Color.parseColor("#2c3e50"));
		userSetBtn.setText("取消");
		userSetBtn.setTextColor(Color.WHITE);
		userSetBtn.setTextSize(15);
		userSetBtn.setId(CANCELSHARE);
		searchBtn.setVisibility(View.GONE);
		shareBtn.setBackgroundColor(Color.parseColor("#2c3e50"));
		shareBtn.setText("确定");
		shareBtn.setTextColor(Color.WHITE);
		shareBtn.setTextSize(15);
		shareBtn.setId(DEFINESHARE);
		int count = adapter.getCount();
		for(int i = 0;i < count;i++){
			JSONObject item = (JSONObject) adapter.getItem(i);
			try {
				item.put("isShare", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onHttpReceive(int status, String data, String cookies) {
	}
}
