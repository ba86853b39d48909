/*
 * Settings page that requests the user's short profile from the server when its view is built.
 * onHttpReceive parses the reply into smplUserInfo, fills in the name and avatar, and opens the
 * login screen unless the reply's "isAnonymous" is "0". Rows open the organization, theme,
 * feedback and about screens; the organization row and the avatar pass the "userInfo" JSON along
 * and do nothing until that reply has arrived. The exit and recommend buttons show popups and dim
 * the activity window to alpha 0.6. The back key and the popup buttons routed through the shared
 * onclick listener set alpha back to 1.0 and dismiss the popup.
 */
package com.garvalor.uap.bq.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.UAPMobileApplication;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ImageResizeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.control.ExitAppPopupWindow;
import com.garvalor.uap.bq.control.RecommendFriendPopupWindow;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettingFragmentPage extends Fragment implements HttpHelper.IHttpResponse{

	private View rootView;
	private RelativeLayout organizationLayout = null;
	private RelativeLayout inviteFriendLayout = null;
	private RelativeLayout opinionlayout = null;
	private RelativeLayout switchthemlayout = null;
	private RelativeLayout settingRoot = null;
	private RelativeLayout recommendFriendLayout = null;
	private RelativeLayout aboutLayout = null;
	private LinearLayout inviteFriendImagely = null;
	private LinearLayout orginizationInfoImagely = null;
	private LinearLayout switchThemeImagely = null;
	private LinearLayout opinionImagely = null;
	private LinearLayout versionImagely = null;
	private LinearLayout serverVersionly = null;
	private Button exitBtn = null;
	private ImageButton userimagebtn = null;
	private ExitAppPopupWindow exitPopu = null;
	/**
	 * Stays null until a status-200 reply parses as a JSON object; click handlers check it before
	 * reading "userInfo".
	 */
	private JSONObject smplUserInfo = null;
	private String path = "";
	private TextView loginUserName = null;
	private TextView loginUserAccount = null;
	/**
	 * onActivityResult acts on a result only when its result code equals this value; the request
	 * code is not checked.
	 */
	public static final int CALLBACKCODE = 10000;
	private TextView serverVersion = null;
	private RecommendFriendPopupWindow recommendPopupWindow = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.usersettingfragmentpage, null);
		initView();
		// Sent after initView so the views that dataBind fills are already bound when the reply
		// comes in.
		loadUserSettingInfo();
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so coming back from SwitchThemeActivity repaints this page with the
		// newly chosen theme.
		setActivityTheme();
	}
	
	public void setActivityTheme(){
		String theme = AppThemeUtil.getAppTheme();
		settingRoot.setBackgroundColor(Color.parseColor(theme));
		orginizationInfoImagely.setBackgroundColor(Color.parseColor(theme));
		switchThemeImagely.setBackgroundColor(Color.parseColor(theme));
		opinionImagely.setBackgroundColor(Color.parseColor(theme));
		versionImagely.setBackgroundColor(Color.parseColor(theme));
		serverVersionly.setBackgroundColor(Color.parseColor(theme));
		// The theme type is the index SwitchThemeActivity stores; index 1 gets the red button and
		// border drawables, and any other index gets the default ones.
		if(AppConfigure.getDefaultThemeType() == 1){
			exitBtn.setBackgroundResource(R.drawable.login_button_red_selected);
			userimagebtn.setBackgroundResource(R.drawable.addserver_redlayout_border);
		}else{
			exitBtn.setBackgroundResource(R.drawable.login_button_selector);
			userimagebtn.setBackgroundResource(R.drawable.addserverlayoutborder);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		loginUserName = (TextView)rootView.findViewById(R.id.loginusername);
		loginUserAccount = (TextView)rootView.findViewById(R.id.loginuseraccount);
		loginUserAccount.setText(AppConfigure.getUserName());
		userimagebtn = (ImageButton)rootView.findViewById(R.id.perinfoiamge);
		userimagebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openPersonInfoPage();
			}
		});
		settingRoot = (RelativeLayout)rootView.findViewById(R.id.setting_root);
		orginizationInfoImagely = (LinearLayout)rootView.findViewById(R.id.organizationimage);
		switchThemeImagely = (LinearLayout)rootView.findViewById(R.id.switchthemimage);
		opinionImagely = (LinearLayout)rootView.findViewById(R.id.opinionimage);
		versionImagely = (LinearLayout)rootView.findViewById(R.id.versionimage);
		serverVersionly = (LinearLayout)rootView.findViewById(R.id.serverversionimage);
		organizationLayout = (RelativeLayout)rootView.findViewById(R.id.organizationlayoyt);
		organizationLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (smplUserInfo == null) {
					return;
				}
				Intent intent = new Intent();
				try {
					// If "userInfo" is missing, the exception is only logged and the screen still
					// opens without the extra.
					intent.putExtra("userInfo", smplUserInfo.getJSONObject("userInfo").toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				intent.setClass(getActivity(), OrganizationInfoActivity.class);
				startActivity(intent);
			}
		});
		switchthemlayout = (RelativeLayout)rootView.findViewById(R.id.switchthemlayoyt);
		switchthemlayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SwitchThemeActivity.class);
				startActivity(intent);
			}
		});
		recommendFriendLayout = (RelativeLayout)rootView.findViewById(R.id.recommendfriendlayoyt);
		recommendFriendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A new popup is built on each tap and given the shared onclick, so its close
				// button reaches closeRecommendPopup.
				recommendPopupWindow = new RecommendFriendPopupWindow(getActivity(), onclick);
                recommendPopupWindow.showAtLocation(recommendFriendLayout, Gravity.BOTTOM, 0, 0);
                // Dims the activity window behind the popup; each closing path in this class sets
                // alpha back to 1.0.
                WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
                lp.alpha = 0.6f;
                getActivity().getWindow().setAttributes(lp);
                // On the back key this restores full alpha and dismisses the popup; returning
                // false lets the event carry on.
                recommendPopupWindow.mMenuView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
						if ((arg2.getAction() == KeyEvent.ACTION_DOWN)
								&& (arg1 == KeyEvent.KEYCODE_BACK)) {
							WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
				            lp.alpha = 1.0f;
				            getActivity().getWindow().setAttributes(lp);
							recommendPopupWindow.dismiss();
						}
						return false;
					}
				});
			}
		});
		aboutLayout = (RelativeLayout)rootView.findViewById(R.id.aboutlayoyt);
		aboutLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});
		opinionlayout = (RelativeLayout)rootView.findViewById(R.id.opinionlayoyt);
		opinionlayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FeedBackActivity.class);
				startActivity(intent);
			}
		});
		exitBtn = (Button)rootView.findViewById(R.id.exitbtn);
		exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The popup's login-exit, app-exit and cancel buttons are routed through onclick
				// to exitLogin, exitApp and cancelExit.
				exitPopu = new ExitAppPopupWindow(UserSettingFragmentPage.this.getActivity(), onclick);
				exitPopu.showAtLocation(exitBtn, Gravity.CENTER, 0, 0);
				exitPopu.mMenuView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
						if ((arg2.getAction() == KeyEvent.ACTION_DOWN)
								&& (arg1 == KeyEvent.KEYCODE_BACK)) {
							WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
				            lp.alpha = 1.0f;
				            getActivity().getWindow().setAttributes(lp);
							exitPopu.dismiss();
						}
						return false;
					}
				});
	            WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
	            lp.alpha = 0.6f;
	            getActivity().getWindow().setAttributes(lp);
			}
		});
		serverVersion = (TextView)rootView.findViewById(R.id.servernewcopyrighttext);
	}
	
	public void openPersonInfoPage(){
		if (smplUserInfo == null) {
			return;
		}
		Intent intent = new Intent();
		try {
			intent.putExtra("userInfo", smplUserInfo.getJSONObject("userInfo").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.setClass(getActivity(), PersonInfoSetActivity.class);
		// The returned result is handled in onActivityResult, which keys on CALLBACKCODE rather
		// than this request code.
		startActivityForResult(intent, 11111);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == CALLBACKCODE){
			if (data != null) {
				onCallback(data.getStringExtra("context"));
			}
		}
	}
	
	/**
	 * Parses the returned JSON; if it contains "headPhotoUrl", the image file at that local path
	 * is decoded, fitted to the button's current size and rounded, then replaces the old avatar. A
	 * reply without that key leaves the avatar as it is.
	 */
	public void onCallback(String contextStr){
		try {
			JSONObject jsonObject = new JSONObject(contextStr);
			if(jsonObject.has("headPhotoUrl")){
				path = jsonObject.getString("headPhotoUrl");
				Bitmap userPhoto = BitmapFactory.decodeFile(path);
				userPhoto = ImageResizeUtil.getCircleimage(ImageResizeUtil.resizeImage(userPhoto, userimagebtn.getWidth(), userimagebtn.getHeight()),5);
				BitmapDrawable bitmapDraw = (BitmapDrawable) userimagebtn.getDrawable();
				// Frees the bitmap currently shown, unless it is already recycled, before the new
				// one replaces it.
				if( bitmapDraw != null && !bitmapDraw.getBitmap().isRecycled() ){
					bitmapDraw.getBitmap().recycle();
				}
				userimagebtn.setImageBitmap(userPhoto);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shared by the exit and recommend popups and by the back controls; ids not listed here are
	 * ignored.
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
				UserSettingFragmentPage.this.getActivity().finish();
				break;
			case R.id.set_back_btn:
				UserSettingFragmentPage.this.getActivity().finish();
				break;
			}
		}
	};
	
	/**
	 * The name comes from smplUserInfo and the photo URL from the data argument; onHttpReceive
	 * passes smplUserInfo as that argument. A literal "null" string counts as empty, so a
	 * firstName of "X" and a lastName of "null" show as "X".
	 */
	protected void dataBind(JSONObject data){
		try {
			String firstName = smplUserInfo.getJSONObject("userInfo").getString("firstName");
			if ("null".equals(firstName)) {
				firstName = "";
			}
			String secondName = smplUserInfo.getJSONObject("userInfo").getString("lastName");
			if ("null".equals(secondName)) {
				secondName = "";
			}
			final String userLoginName = firstName+secondName;
			// post queues the text update on the view's UI thread, whichever thread delivers the
			// reply.
			loginUserName.post(new Runnable() {
				@Override
				public void run() {
					loginUserName.setText(userLoginName);
				}
			});
			final String photoUrl = data.getJSONObject("userInfo").getString("headPhotoUrl");
			if("null".equals(photoUrl)){
				// A photo URL of "null" means no photo, so the bundled default logo is resized to
				// the button and rounded; the size is read inside the posted runnable.
				userimagebtn.post(new Runnable() {
					@Override
					public void run() {
						int width = userimagebtn.getWidth();
						int height = userimagebtn.getHeight();
						Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.userdefaultlogo);
						bit = ImageResizeUtil.getCircleimage(ImageResizeUtil.resizeImage(bit, width, height),5);
						userimagebtn.setImageBitmap(bit);
					}
				});
			}else{
				// Any other URL is downloaded off the UI thread, and DownloadImageTask sets the
				// result when it finishes.
				new DownloadImageTask(userimagebtn).execute(photoUrl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void closeRecommendPopup() {
		recommendPopupWindow.dismiss();
		WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1.0f;
        getActivity().getWindow().setAttributes(lp);
	}
	private void exitLogin(){
		// Sends the logout request and waits 100 ms on the calling thread before opening the login
		// screen.
		ServerRequestUtil.LoginOutServer(AppConfigure.getDefaultUrl(),this);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		startActivity(intent);
		WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
        lp.alpha = 1.0f;
        getActivity().getWindow().setAttributes(lp);
		exitPopu.dismiss();
	}
	private void exitApp(){
		// Asks the application to exit, then restores alpha and dismisses the popup like the other
		// exit paths.
		UAPMobileApplication.getInstance().exit();
		WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
        lp.alpha = 1.0f;
        getActivity().getWindow().setAttributes(lp);
		exitPopu.dismiss();
	}
	private void cancelExit(){
		WindowManager.LayoutParams lp=getActivity().getWindow().getAttributes();
        lp.alpha = 1.0f;
        getActivity().getWindow().setAttributes(lp);
		exitPopu.dismiss();
	}
	
	private void loadUserSettingInfo(){
		ServerRequestUtil.userSimpleInfoServerRequest(AppConfigure.getDefaultUrl(),null,this);
	}

	@Override
	public void onHttpReceive(int status, String data, String cookies) {
		// Only status 200 with a body that starts with "{" and ends with "}" is parsed; anything
		// else is ignored.
		if(status == 200){
			if(data.startsWith("{")&&data.endsWith("}")){
				try {
					smplUserInfo =  new JSONObject(data);
					dataBind(smplUserInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(data.startsWith("{")&&data.endsWith("}")&&data.contains("isAnonymous")){
				// Defaults to "1", so if "isAnonymous" cannot be read the user is still sent to
				// the login screen.
				String isAnonymous = "1";
				try {
					isAnonymous = new JSONObject(data).getString("isAnonymous");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(!"0".equals(isAnonymous)){
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Holds the target button only weakly, so a pending download does not keep the button alive.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        
		private WeakReference<ImageButton> refImageButton;
        public DownloadImageTask(ImageButton target){
        	super();
        	refImageButton = new WeakReference<ImageButton>(target);
        }
        
        @Override
        protected Bitmap doInBackground(String... urls) {
            // Reads only the first URL; a malformed URL or a read error is logged and leaves null.
            Bitmap img = null;
            try {
            	  URL feedUrl = new URL(urls[0]);
                  InputStream is = feedUrl.openStream();
                  img = BitmapFactory.decodeStream(is);
            } catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
            return img;
        }
        
        @Override
        protected void onPostExecute(Bitmap photo) {
        	// Nothing changes if the button is gone or the download gave no bitmap; otherwise the
        	// image is fitted to the button and rounded like the other avatar paths.
        	if(refImageButton.get()!=null&&photo!=null){
        		Bitmap backBit = ImageResizeUtil.getCircleimage(ImageResizeUtil.resizeImage(photo, refImageButton.get().getWidth(), refImageButton.get().getHeight()),5);
        		refImageButton.get().setImageBitmap(backBit);
        	}
        }
    }
	
}
