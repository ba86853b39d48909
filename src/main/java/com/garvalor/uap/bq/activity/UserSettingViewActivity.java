/*
 * Builds the personal settings screen. onLoadConfigure inflates the layout, wires each row's click
 * handler, paints theme colours and asks the server for the user's simple info. The reply arrives
 * in onHttpReceive, which keeps the parsed JSON in smplUserInfo, shows the name and avatar through
 * dataBind, and opens the login page when the reply carries an isAnonymous value other than "0".
 * The organization row and the avatar tap both read smplUserInfo and do nothing until it is set.
 * The exit and recommend rows open popups that dim the window to 0.6 alpha; each close path here
 * sets alpha back to 1, and the shared onclick listener routes the popup buttons to exitLogin,
 * exitApp, cancelExit or closeRecommendPopup.
 */
package com.garvalor.uap.bq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.UAPMobileApplication;
import com.garvalor.uap.bq.bq.util.ActivityUtil;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ImageResizeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.control.ExitAppPopupWindow;
import com.garvalor.uap.bq.control.RecommendFriendPopupWindow;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 个人设置页面
 *
 */
public class UserSettingViewActivity extends BaseActivity implements HttpHelper.IHttpResponse {
	/**
	 * 所属机构布局
	 */
	private RelativeLayout organizationLayout = null;
	/**
	 * 推荐给朋友布局
	 */
	private RelativeLayout inviteFriendLayout = null;
	/**
	 * 意见反馈按钮布局
	 */
	private RelativeLayout opinionlayout = null;
	/**
	 * 切换主题布局
	 */
	private RelativeLayout switchthemlayout = null;
	/**
	 * 设置跟布局
	 */
	private RelativeLayout settingRoot = null;
	/**
	 * 推荐朋友布局
	 */
	private RelativeLayout recommendFriendLayout = null;
	/**
	 * 关于布局
	 */
	private RelativeLayout aboutLayout = null;
	/**
	 * 邀请朋友image布局
	 */
	private LinearLayout inviteFriendImagely = null;
	/**
	 * 所属机构image布局
	 */
	private LinearLayout orginizationInfoImagely = null;
	/**
	 * 切换主题image布局
	 */
	private LinearLayout switchThemeImagely = null;
	/**
	 * 意见反馈image布局
	 */
	private LinearLayout opinionImagely = null;
	/**
	 * 应用版本image布局
	 */
	private LinearLayout versionImagely = null;
	/**
	 * Server version row; setActivityTheme paints it with the theme colour like the other image
	 * rows.
	 */
	private LinearLayout serverVersionly = null;
	/**
	 * 退出按钮
	 */
	private Button exitBtn = null;
	/**
	 * 返回按钮
	 */
	private ImageButton backImageBtn = null;
	/**
	 * Avatar button. A tap opens the person info page. Its bitmap is replaced by onCallback, by
	 * the default-logo runnable in dataBind, and by DownloadImageTask.
	 */
	private ImageButton userimagebtn = null;
	/**
	 * 返回按钮
	 */
	private TextView back_btn = null;
	/**
	 * 退出应用弹出框
	 */
	private ExitAppPopupWindow exitPopu = null;
	
	/**
	 * Whole JSON reply from the simple-info request. Its nested "userInfo" object is read by
	 * dataBind, the organization row and openPersonInfoPage.
	 */
	private JSONObject smplUserInfo = null;
	/**
	 * Local avatar file path taken from onCallback. While it is still "", onRestConfigure requests
	 * the user info again.
	 */
	private String path = "";
	private TextView loginUserName = null;
	private TextView loginUserAccount = null;
	private TextView serverVersion = null;
	
	
	/**
	 * A new popup is created on each tap of the recommend row; closeRecommendPopup dismisses
	 * whichever one was created last.
	 */
	private RecommendFriendPopupWindow recommendPopupWindow = null;
	
	
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		
	}

	/**
	 * Order matters: the layout must be set before initView looks up views, and initView must fill
	 * the fields before setActivityTheme uses them. The server request comes last, so the reply
	 * finds the views ready.
	 */
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		this.setContentView(R.layout.setting_activity);
		this.initView();
		this.setActivityTheme();
		this.loadUserSettingInfo();
	}

	/**
	 * The theme is applied again on every resume. The info is fetched again only while no avatar
	 * path has been received.
	 */
	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
		this.setActivityTheme();
		if ("".equals(this.path)) {
			this.loadUserSettingInfo();
		}
	}

	@Override
	public void dataBind() {
		super.dataBind();
	}

	@Override
	public void setActivityTheme() {
		super.setActivityTheme();
		// Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
		// text it cannot parse, so the stored theme string must be in such a form.
		String theme = AppThemeUtil.getAppTheme();
		this.settingRoot.setBackgroundColor(Color.parseColor(theme));
		this.orginizationInfoImagely.setBackgroundColor(Color.parseColor(theme));
		this.switchThemeImagely.setBackgroundColor(Color.parseColor(theme));
		this.opinionImagely.setBackgroundColor(Color.parseColor(theme));
		this.versionImagely.setBackgroundColor(Color.parseColor(theme));
		this.serverVersionly.setBackgroundColor(Color.parseColor(theme));
		// Theme type 1 selects the red drawables; any other value selects the default ones.
		if (AppConfigure.getDefaultThemeType() == 1) {
			this.exitBtn.setBackgroundResource(R.drawable.login_button_red_selected);
			this.userimagebtn.setBackgroundResource(R.drawable.addserver_redlayout_border);
		} else {
			this.exitBtn.setBackgroundResource(R.drawable.login_button_selector);
			this.userimagebtn.setBackgroundResource(R.drawable.addserverlayoutborder);
		}
	}

	/**
	 * Acts only when the result has "headPhotoUrl". That value is decoded as a local file, scaled
	 * to the button's current size, cropped to a circle with 5, and then shown. A malformed result
	 * is printed and ignored.
	 */
	@Override
	public void onCallback(String result) {
		try {
			JSONObject resultObj = new JSONObject(result);
			if (resultObj.has("headPhotoUrl")) {
				this.path = resultObj.getString("headPhotoUrl");
				Bitmap userPhoto = BitmapFactory.decodeFile(this.path);
				userPhoto = ImageResizeUtil.resizeImage(userPhoto,
						this.userimagebtn.getWidth(), this.userimagebtn
								.getHeight());
				userPhoto = ImageResizeUtil.getCircleimage(userPhoto, 5);
				BitmapDrawable bitmapDraw = (BitmapDrawable) this.userimagebtn
						.getDrawable();
				// The old bitmap is recycled before the swap to free its memory. The isRecycled
				// check keeps an already recycled bitmap from being recycled twice.
				if (bitmapDraw != null
						&& !bitmapDraw.getBitmap().isRecycled()) {
					bitmapDraw.getBitmap().recycle();
				} 
				this.userimagebtn.setImageBitmap(userPhoto);			
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 初始化按钮
	 */
	private void initView() {
		this.loginUserName = (TextView) findViewById(R.id.loginusername);
		this.loginUserAccount = (TextView) findViewById(R.id.loginuseraccount);
		// The account name is shown at once from local config; the display name waits for the
		// server reply in dataBind.
		this.loginUserAccount.setText(AppConfigure.getUserName());
		this.userimagebtn = (ImageButton) findViewById(R.id.perinfoiamge);
		this.userimagebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openPersonInfoPage();
			}
		});
		// 初始化
		this.settingRoot = (RelativeLayout) findViewById(R.id.setting_root);
		this.orginizationInfoImagely = (LinearLayout) findViewById(R.id.organizationimage);
		this.switchThemeImagely = (LinearLayout) findViewById(R.id.switchthemimage);
		this.opinionImagely = (LinearLayout) findViewById(R.id.opinionimage);
		this.versionImagely = (LinearLayout) findViewById(R.id.versionimage);
		this.serverVersionly= (LinearLayout) findViewById(R.id.serverversionimage);
		this.organizationLayout = (RelativeLayout) findViewById(R.id.organizationlayoyt);
		this.organizationLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// smplUserInfo stays null until the first successful response; a tap before then
				// opens nothing.
				if (smplUserInfo == null) {
					return;
				}
				Intent intent = new Intent();
				try {
					// The nested userInfo object is passed as a JSON string. If it is missing, the
					// exception is printed and the page still opens without the extra.
					intent.putExtra("userInfo", smplUserInfo.getJSONObject("userInfo").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.setClass(UserSettingViewActivity.this,
						OrganizationInfoActivity.class);
				startActivity(intent);
			}
		});
		this.switchthemlayout = (RelativeLayout) findViewById(R.id.switchthemlayoyt);
		this.switchthemlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(UserSettingViewActivity.this,
						SwitchThemeActivity.class);
				startActivity(intent);
			}
		});
		this.recommendFriendLayout = (RelativeLayout) findViewById(R.id.recommendfriendlayoyt);
		this.recommendFriendLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The popup gets the shared onclick listener, so its close button ends up in
				// closeRecommendPopup.
				recommendPopupWindow = new RecommendFriendPopupWindow(UserSettingViewActivity.this,onclick);
				recommendPopupWindow.showAtLocation(UserSettingViewActivity.this.
						recommendFriendLayout, Gravity.BOTTOM, 0, 0);
				// The window is dimmed while the popup is up; every close path sets alpha back to
				// 1.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.6f;
				getWindow().setAttributes(lp);
				// The back key on the popup content restores the alpha and dismisses the popup.
				// Returning false lets the key event continue to other handlers.
				recommendPopupWindow.mMenuView.setOnKeyListener(new View.OnKeyListener() {
					
						@Override
						public boolean onKey(View arg0, int arg1,
								KeyEvent arg2) {
							if((arg2.getAction() == KeyEvent.ACTION_DOWN)&&
									(arg1 == KeyEvent.KEYCODE_BACK)){
								WindowManager.LayoutParams lp = getWindow().getAttributes();
								lp.alpha = 1f;
								getWindow().setAttributes(lp);
								recommendPopupWindow.dismiss();
							}
							return false;
						}
				});
			}
		});
		
		
		
		this.aboutLayout = (RelativeLayout) findViewById(R.id.aboutlayoyt);
		this.aboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(UserSettingViewActivity.this,
						AboutActivity.class);
				startActivity(intent);
			}
		});
		this.opinionlayout = (RelativeLayout) findViewById(R.id.opinionlayoyt);
		this.opinionlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(UserSettingViewActivity.this,
						FeedBackActivity.class);
				startActivity(intent);
			}
		});

		this.exitBtn = (Button) findViewById(R.id.exitbtn);
		this.exitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same popup pattern as the recommend row: its login-exit, app-exit and cancel
				// buttons are routed through onclick.
				exitPopu = new ExitAppPopupWindow(UserSettingViewActivity.this,
						onclick);
				exitPopu.showAtLocation(exitBtn, Gravity.CENTER, 0, 0);
				exitPopu.mMenuView.setOnKeyListener(new View.OnKeyListener() {
					
					@Override
					public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
						if((arg2.getAction() == KeyEvent.ACTION_DOWN)&&
								(arg1 == KeyEvent.KEYCODE_BACK)){
							WindowManager.LayoutParams lp = getWindow().getAttributes();
							lp.alpha = 1f;
							getWindow().setAttributes(lp);
							exitPopu.dismiss();
						}
						return false;
					}
				});
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.6f;
				getWindow().setAttributes(lp);
			}
		});	
		this.backImageBtn = (ImageButton) findViewById(R.id.set_back_iamge);
		// The back image and the back text both reach onclick, which finishes the activity.
		this.backImageBtn.setOnClickListener(this.onclick);
		this.back_btn = (TextView) findViewById(R.id.set_back_btn);
		this.back_btn.setOnClickListener(this.onclick);
		serverVersion = (TextView)this.findViewById(R.id.servernewcopyrighttext);
		
	}

	/**
	 * Shared click dispatcher keyed by view id, covering both popups' buttons and both back
	 * controls. Ids not listed fall through and nothing happens.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.exitlogin:
				exitLogin();
				break;
			case R.id.exitapp:
				exitApp();
				break;
			case R.id.cancel:
				cancelExit();
				break;
			case R.id.closerecommendpopup:
				closeRecommendPopup();
				break;
			case R.id.set_back_iamge:
				UserSettingViewActivity.this.finish();
				break;
			case R.id.set_back_btn:
				UserSettingViewActivity.this.finish();
				break;
			}

		}
	};

	/**
	 * Wraps the userInfo string in a new JSON object and opens PersonInfoSetActivity through
	 * ActivityUtil.openPage. A JSON error is printed, and the page still opens with an empty
	 * object.
	 */
	public void openPersonInfoPage() {
		if (this.smplUserInfo == null) {
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("userInfo", this.smplUserInfo.getJSONObject("userInfo").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ActivityUtil.openPage(this, PersonInfoSetActivity.class, json,
				false, 1);
	}
	
	/**
	 * Reached only from the recommend popup's close button, so the popup field has already been
	 * set by the row tap.
	 */
	private void closeRecommendPopup() {
		this.recommendPopupWindow.dismiss();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
	}

	private void openHelpActivity() {
		Intent intent = new Intent();
		intent.setClass(this, HelperActivity.class);
		startActivity(intent);
	}
	

	/**
	 * Passes this as the receiver, so the reply comes back through onHttpReceive.
	 */
	private void loadUserSettingInfo() {
		ServerRequestUtil.userSimpleInfoServerRequest(AppConfigure
				.getDefaultUrl(), null, this);
	}
	

	/**
	 * Only status 200 is handled, and only bodies that start with "{" and end with "}". Example:
	 * {"isAnonymous":"1","userInfo":{...}} is bound and then opens LoginActivity; with "0" the
	 * screen stays. If the text contains isAnonymous but getString fails, the default "1" still
	 * sends the user to login.
	 */
	@Override
	public void onHttpReceive(int statusCode, String data,
			String cookie) {
		if (statusCode == 200) {
			if(data.startsWith("{") && data.endsWith("}")){
				//获取用户登录信息
				try {
					this.smplUserInfo = new JSONObject(data);
					this.dataBind(this.smplUserInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (data.startsWith("{") && data.endsWith("}")) {
				if (data.contains("isAnonymous")) {
					String isAnonymous = "1";
					try {
						JSONObject jsonObj = new JSONObject(data);
						isAnonymous = jsonObj.getString("isAnonymous");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (!"0".equals(isAnonymous)) {
						Intent intent = new Intent();
						// 页面跳转
						intent.setClass(this, LoginActivity.class);
						startActivity(intent);
					}

				}
			}
			
				 
			 
		}
	}
	
	/**
	 * Called from onHttpReceive, where jsonObj and smplUserInfo are the same object. org.json
	 * returns the text "null" for a JSON null, hence those checks. Example: firstName "Li" and
	 * lastName null give "Li".
	 */
	protected void dataBind(JSONObject jsonObj)  {
		try {
			String firstName = this.smplUserInfo.getJSONObject("userInfo").getString("firstName");
			if ("null".equals(firstName)) {
				firstName = "";
			}
			String secondName = this.smplUserInfo.getJSONObject("userInfo").getString("lastName");
			if ("null".equals(secondName)) {
				secondName = "";
			}
			final String userLoginName = firstName + secondName;
			// The name is set on the UI thread because this method runs from the HTTP response
			// path. The reply can come before the views are attached, and a view's post made from
			// another thread then may never run.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					loginUserName.setText(userLoginName);
				}
			});
			// A "null" photo URL shows the bundled default logo; any other value is downloaded in
			// the background.
			String photoUrl = jsonObj.getJSONObject("userInfo").getString("headPhotoUrl");
			if ("null".equals(photoUrl)) {
				// Posted to the button so the work runs on the UI thread, where it reads the
				// button's size to scale the logo.
				this.userimagebtn.post(new Runnable() {
					
					@Override
					public void run() {
						int width = userimagebtn.getWidth();
						int height = userimagebtn.getHeight();
						Bitmap bit = BitmapFactory.decodeResource(
								getResources(), R.drawable.userdefaultlogo);
						bit = ImageResizeUtil.resizeImage(bit, width, height);
						bit = ImageResizeUtil.getCircleimage(bit, 5);
						userimagebtn.setImageBitmap(bit);
					}
				});
			} else {
				DownloadImageTask getAndSetImage = new DownloadImageTask(
						this.userimagebtn);
				getAndSetImage.execute(photoUrl);								
			}
					
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
	}
	
	/***
	 * 退出登录
	 */
	private void exitLogin() {
		// Sends the logout request, waits 100 ms on the calling thread, opens the login page, then
		// restores the alpha and closes the exit popup.
		ServerRequestUtil.LoginOutServer(AppConfigure.getDefaultUrl(), this);
		try {
			// 短暂等待后再跳转登录页
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setClass(UserSettingViewActivity.this, LoginActivity.class);
		startActivity(intent);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		exitPopu.dismiss();
	}

	/***
	 * 退出应用
	 */
	private void exitApp() {
		// Asks the application object to exit, then restores the alpha and closes the popup.
		UAPMobileApplication.getInstance().exit();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		exitPopu.dismiss();
	}

	/***
	 * 取消退出应用
	 */
	private void cancelExit() {
		// Only undoes the dimming and closes the popup; no request is sent.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		exitPopu.dismiss();
	}
	/**
	 * 显示图片
	 *
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		private WeakReference<ImageButton> refImageButton;

		public DownloadImageTask(ImageButton target) {
			this.refImageButton = new WeakReference<ImageButton>(target);
		}

		protected Bitmap doInBackground(String... urls) {
			URL imgURL = null;
			try {
				imgURL = new URL(urls[0]);
				return BitmapFactory.decodeStream(imgURL.openStream());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Bitmap photo) {
			if (this.refImageButton.get() != null && photo != null) {
				photo = ImageResizeUtil.resizeImage(photo,
						this.refImageButton.get().getWidth(), this.refImageButton.get()
								.getHeight());
				photo = ImageResizeUtil.getCircleimage(photo, 5);
				this.refImageButton.get().setImageBitmap(
						photo);
			}
		}
	}

}
