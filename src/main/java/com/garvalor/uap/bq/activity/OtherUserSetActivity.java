/*
 * Shows the signed-in user name and server version from JSON passed in the intent, and offers
 * logging out or quitting the app through a popup. onLoadConfigure sets the layout and parses the
 * "userInfo" and "userset" extras; onLoadContentView then wires the views with initView and
 * applies the theme. The exit button opens ExitAppPopupWindow with the shared click listener and
 * dims the window to 0.6 alpha. Each popup action, and the back key, restores full alpha and
 * dismisses the popup.
 */
package com.garvalor.uap.bq.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.UAPMobileApplication;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.control.ExitAppPopupWindow;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他设置列表
 * 
 * 
 */
public class OtherUserSetActivity extends BaseActivity implements HttpHelper.IHttpResponse {
	private RelativeLayout setTitle;
	//退出按钮
	private ExitAppPopupWindow exitPup;
	private Button exitBtn;
	
	private ImageButton backImage;
	private TextView backTextView;
	private TextView userSetTitle;
	private TextView serverVersion;
	private TextView userTextView;
	
	private JSONObject userSet;
	private JSONObject userInfo;
	
	// 点击事件
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.exitlogin:
				// 退出登录
				exitLogin();
				break;
			case R.id.exitapp:
				// 退出应用
				exitApp();
				break;
			case R.id.cancel:
				// 取消退出登录
				cancelExit();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		// initView needs the layout and the JSON set up in onLoadConfigure, so that method must
		// run first. setActivityTheme runs after initView, so its title colour replaces the one
		// taken from the intent.
		initView();
		setActivityTheme();
	}
	
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		setContentView(R.layout.other_userset_activity);
		
		try {
			// Both extras are parsed in one try, so if userInfo fails to parse, userSet is left
			// null as well.
			userInfo = new JSONObject(getIntent().getStringExtra("userInfo"));
			userSet = new JSONObject(getIntent().getStringExtra("userset"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}
	
	@Override
	public void dataBind() {
		super.dataBind();
	}
	
	@Override
	public void onHttpReceive(int code, String data, String cookies) {
		
	}
	
	@Override
	public void setActivityTheme() {
		super.setActivityTheme();
		setTitle.setBackgroundColor(Color.parseColor(AppThemeUtil.getAppTheme()));
		
		if(AppConfigure.getDefaultThemeType() == 0){
			exitBtn.setBackgroundResource(R.drawable.login_button_selector);
		}else{
			exitBtn.setBackgroundResource(R.drawable.login_button_red_selected);
		}
	}
	
	private void initView(){
		// 标题
		setTitle = (RelativeLayout) findViewById(R.id.othersettitlely);
		//显示标题
		userSetTitle = (TextView) findViewById(R.id.othersettitle);
		
		// Both colour extras go through Color.parseColor, so each must be a colour string that
		// method accepts.
		setTitle.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("background")));//+标题颜色
		userSetTitle.setTextColor(Color.parseColor(getIntent().getStringExtra("foreground")));//标题上文字颜色
		
		backImage = (ImageButton) findViewById(R.id.otherset_back_iamge);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		backTextView = (TextView) findViewById(R.id.otherset_back_btn);
		backTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		serverVersion = (TextView) findViewById(R.id.otherservernewcopyrighttext);
		userTextView = (TextView) findViewById(R.id.otheruser);
		
		// Both values are set in one try, so a missing "user" key also leaves the version text
		// unset.
		try {
			//显示用户名
			userTextView.setText(userInfo.getString("user"));
			//服务器版本号
			serverVersion.setText(userSet.getString("version"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//退出登录，退出应用
		exitBtn = (Button) findViewById(R.id.otherexitbtn);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new popup is built on every press and kept in exitPup so that the action
				// methods can dismiss it.
				exitPup = new ExitAppPopupWindow(OtherUserSetActivity.this,onclick);
				exitPup.showAtLocation(exitBtn, Gravity.CENTER, 0, 0);
				// 获取按键事件
				exitPup.mMenuView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
						// Back restores full alpha before closing the popup; returning false
						// leaves the key event unconsumed.
						if (arg2.getAction() == KeyEvent.ACTION_DOWN&& arg1 == KeyEvent.KEYCODE_BACK) {
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
							exitPup.dismiss();
						}
						return false;
					}
				});
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Dims the whole window while the popup is shown; every close path sets alpha back
				// to 1.
				lp.alpha = 0.6f;
				getWindow().setAttributes(lp);
			}
		});
	}
	
	// 退出登录
	private void exitLogin() {
		// Opens the login screen without finishing this one, then undoes the dimming and closes
		// the popup.
		Intent intent = new Intent();
		intent.setClass(OtherUserSetActivity.this, LoginActivity.class);
		startActivity(intent);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		exitPup.dismiss();
	}

	// 退出应用
	private void exitApp() {
		// Quits through the application object first, then resets the window alpha and dismisses
		// the popup like the other actions.
		UAPMobileApplication.getInstance().exit();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		exitPup.dismiss();
	}

	// 取消退出
	private void cancelExit() {
		// exitPup is assigned by the exit button handler, so these action methods rely on the
		// popup having been opened.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		exitPup.dismiss();
	}
}
