/*
 * Lists the themes held in AppConfigure and applies the one the user taps: the tapped entry gets
 * "usedTheme" true and every other entry false, its index becomes the default theme type, the
 * array is saved, and the root background takes that entry's "theme" colour. BaseActivity's hooks
 * drive setup: onLoadConfigure sets the layout, and onLoadContentView looks up the views and
 * paints the current theme. The back image and the back text both close the screen.
 */
package com.garvalor.uap.bq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.control.SwitchThemeListView;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.model.SwitchThemeListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchThemeActivity extends BaseActivity{

	private SwitchThemeListView themeList = null;
	private SwitchThemeListAdapter adapter = null;
	public RelativeLayout switchThemeRoot = null;
	private ImageButton backImageBtn = null;
	private TextView backBtn = null;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		initView();
		// Must follow initView, because switchThemeRoot is only assigned there and is null before
		// it.
		setActivityTheme();
	}
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		super.setContentView(R.layout.switch_theme_activity);
	}
	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}
	@Override
	public void dataBind() {
		super.dataBind();
	}
	
	private void initView(){
		themeList = (SwitchThemeListView)findViewById(R.id.themelist);
		// Declared final so the click listener can change this same array in place; the adapter is
		// built from it and refreshed after each change.
		final JSONArray themeArray = AppConfigure.getThemeArray();
		adapter = new SwitchThemeListAdapter(SwitchThemeActivity.this, themeArray);
		themeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Example: with four themes and a tap on position 2, entries 0, 1 and 3 get
				// "usedTheme" false, entry 2 gets true, and 2 is stored as the default theme type.
				for(int i =0;i<themeArray.length(); i++){
					if(i!=position){
						try {
							themeArray.getJSONObject(i).put("usedTheme", false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						try {
							JSONObject item = themeArray.getJSONObject(i);
							item.put("usedTheme", true);
							AppConfigure.setDefaultThemeType(i);
							// switchThemeRoot is assigned later in initView, but a list item can
							// only be tapped after initView has finished.
							switchThemeRoot.setBackgroundColor(Color.parseColor(item.getString("theme")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Stored and saved only after the loop, so the saved array already has every flag
				// updated.
				AppConfigure.setThemeArray(themeArray);
				AppConfigure.save(SwitchThemeActivity.this);
				adapter.notifyDataSetChanged();
			}
		});
		
		themeList.setAdapter(adapter);
 		switchThemeRoot = (RelativeLayout)findViewById(R.id.theme_root);
 		backImageBtn = (ImageButton)findViewById(R.id.switch_theme_back_iamge);
 		backImageBtn.setOnClickListener(onclick);
 		backBtn = (TextView)findViewById(R.id.switch_them_back_btn);
 		backBtn.setOnClickListener(onclick);
	}
	
	/**
	 * Both back controls use this one listener and simply finish the activity.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.switch_theme_back_iamge:
				SwitchThemeActivity.this.finish();
				break;
			case R.id.switch_them_back_btn:
				SwitchThemeActivity.this.finish();
				break;
			}
		}
	};

	
	@Override
	public void setActivityTheme() {
		switchThemeRoot.setBackgroundColor(Color.parseColor(AppThemeUtil.getAppTheme()));
	}
}
