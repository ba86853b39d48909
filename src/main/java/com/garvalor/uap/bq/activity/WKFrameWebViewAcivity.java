/*
 * Hosts a three-tab screen (home web page, messages, user settings) whose tabs are fragments added
 * once into one container and afterwards only hidden and shown. Startup sends requests for the
 * server version, the user's brief info and, for URL type 0, the login state. Each request passes
 * this activity as the response handler, so replies arrive in onHttpReceive, which tells them
 * apart by their JSON content. The user-info reply leads to a token request, and the token reply
 * starts an IM login on a background task. New intents, activity results and the back key are
 * passed on to the home or message fragment when those exist.
 */
package com.garvalor.uap.bq.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.update.PgyUpdateManager;
import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.UAPMobileApplication;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.control.CustomProgressDialog;
import com.garvalor.uap.bq.control.DefineInterface;
import com.garvalor.uap.bq.control.WKFrameWebView;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;
import com.garvalor.uap.bq.shares.MailShare;
import com.galnovex.sns.im.core.YYIMCallBack;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.log.YYIMLogger;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WKFrameWebViewAcivity extends BaseActivity implements HttpHelper.IHttpResponse,DefineInterface.JavaScriptFilterDelegate {

	/**
	 * Transaction for the tab change in progress, begun afresh at startup and on each tab click.
	 * setSelected, home, message and usersetting all queue onto it, so it must be begun before
	 * them and committed after them.
	 */
	private FragmentTransaction ft;

	/** 一个Fragment Manager用来管理Fragment */
	private FragmentManager fm = getFragmentManager();

	/** 各Fragment的实现 */
	private WKWebviewFragmentPage wkwebviewFragment = null;
	/**
	 * Each tab fragment is created the first time its tab is chosen; null means that tab has never
	 * been opened, which several methods test.
	 */
	private FirstListFragmentPage firstListFragmentPage = null;
	private MessageFragmentPage messageFragmentPage = null;
	private UserSettingFragmentPage userSettingFragmentPage = null;

	/** 三个Tab */
	private LinearLayout ll_home;
	private LinearLayout ll_message;
	private LinearLayout ll_more;
	/** 三个tab上的图标 */
	private ImageView image_home;
	private ImageView image_message;
	private ImageView image_my;
	/** 三个tab上的标签 */
	private TextView homeText;
	private TextView messageText;
	private TextView myText;

	private WKFrameWebView webview;
	
	public LinearLayout toolBar = null;
	
	/**
	 * Set when a reply carrying "userInfo" is parsed; getToken reads the uid from it.
	 */
	private JSONObject smplUserInfo = null;
	/**
	 * Public page address loaded by onRestConfigure after an organisation switch; this class only
	 * reads it.
	 */
	public String resetUrl = null;
	
	/**
	 * 0 selects the blue tab icons and any other value the red ones; reread from AppConfigure at
	 * startup and on each onRestConfigure.
	 */
	public int themeType = 0;
	
	@Override
	public void  onLoadContentView(){
		super.onLoadContentView();
		
		// Login state is queried only when the default URL type is 0; its reply may open
		// LoginActivity.
		if(AppConfigure.getDefaultUrlType() == 0){
			isLoginedUser();
		}
	}
	
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		
		// Method tracing started here is stopped in dataBind, so the trace spans configuration
		// through data binding.
		Debug.startMethodTracing("test");
		
		// The user-info and version requests go out before the layout is set; their replies are
		// handled in onHttpReceive, which touches no tab views.
		loadUserSettingInfo();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// 版本更新
		onloadServerVersion();
		
		// 创建进度条
		progressDialog();
		
		/** crash reporter*/
		PgyCrashManager.register(this);
		
		/** register auto version check*/
		PgyUpdateManager.register(this);
		
		setContentView(R.layout.wkframe_webview_activity);
		// Views must be bound before the tab code below, because setSelected and the tab methods
		// use them; this call also marks home as selected.
		initViewNaga();
		// 第一次启动时选中第0个tab
		ft = fm.beginTransaction();
		// A launch intent whose action extra is message-action opens on the messages tab.
		// setSelected here clears the home highlight set by initViewNaga, and no home fragment is
		// created.
		if(getIntent().getStringExtra("action") != null && 
				getIntent().getStringExtra("action").equals("message-action")){
			/**如果action为message-action,则显示消息信息页面*/
			setSelected();
			ll_message.setSelected(true);
			image_message.setSelected(true);
			setTextColor(messageText);
			message();
		}else {
			home();
		}
		
		ft.commit();
		
		// The theme is applied only after initViewNaga, since setActivityTheme sets backgrounds on
		// the tab icons.
		themeType = AppConfigure.getDefaultThemeType();
		
		setActivityTheme();
		
		
	}
	
	/*****************************************
	 * 
	 * 描述：版本检查
	 *
	 *****************************************
	 */
	private void onloadServerVersion(){
		ServerRequestUtil.serverVersionServer(AppConfigure.getDefaultUrl(), "", this);
	}
	
	/*****************************************
	 * 
	 * 描述：加载用户简要信息
	 *
	 *****************************************
	 */
	private void loadUserSettingInfo(){
		ServerRequestUtil.userSimpleInfoServerRequest(AppConfigure.getDefaultUrl(), null, this);
	}
	
	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
		// The theme is reread before both the activity and the fragment apply it, so they stay in
		// step.
		themeType = AppConfigure.getDefaultThemeType();
		setActivityTheme();
		// A screen opened on the message tab has no home fragment until home is chosen.
		if(wkwebviewFragment == null){
			return;
		}
		wkwebviewFragment.setActivityTheme();
		// On return after an organisation switch the home page is loaded again. The switch flag is
		// cleared right after loading resetUrl, so the reload happens once per switch.
		if(AppConfigure.isSwitchOrg){
			wkwebviewFragment.webview.loadUrl(this.resetUrl);
			AppConfigure.setSwitch(false);
		}
	}
	
	@Override
	public void dataBind() {
		super.dataBind();
		
		Debug.stopMethodTracing();
	}

	@Override
	public void setActivityTheme() {
		
		
		if(themeType == 0) {
			image_home.setBackgroundResource(R.drawable.blue_home_btn_selector);
			image_message.setBackgroundResource(R.drawable.blue_message_btn_selector);
			image_my.setBackgroundResource(R.drawable.blue_my_btn_selector);
			
		} else {
			image_home.setBackgroundResource(R.drawable.red_home_btn_selector);
			image_message.setBackgroundResource(R.drawable.red_message_btn_selector);
			image_my.setBackgroundResource(R.drawable.red_my_btn_selector);
		}
		
		// Only the my tab's label is recoloured here, and setTextColor takes its colour from
		// AppThemeUtil, not from themeType.
		if(image_my.isSelected()) {
			setTextColor(myText);
		}

	}


	/**
	 * Created on first use with the launch intent's page-parameter-url and cookie extras as
	 * arguments and added to the firstpage container; later calls only show it, so those extras
	 * are read once. The caller begins ft and commits it.
	 */
	private void home() {
		if (wkwebviewFragment == null) {
			/**将Activity收到的参数传递到Fragment*/
			wkwebviewFragment = new WKWebviewFragmentPage();
			Bundle bundle = new Bundle();
			bundle.putString("page-parameter-url", getIntent().getStringExtra("page-parameter-url"));
			bundle.putString("page-parameter-url-cookie", getIntent().getStringExtra("page-parameter-url-cookie"));
			wkwebviewFragment.setArguments(bundle);
			setTextColor(homeText);
			ft.add(R.id.firstpage, wkwebviewFragment);
		} else {
			ft.show(wkwebviewFragment);
		}
	}
	
	private void message() {
		if (messageFragmentPage == null) {
			messageFragmentPage = new MessageFragmentPage();
			
			Bundle bundle = new Bundle();
			bundle.putString("page-parameter-url", AppConfigure.getDefaultUrl()+"/#/app/message");
			bundle.putString("page-parameter-url-cookie", getIntent().getStringExtra("page-parameter-url-cookie"));
			messageFragmentPage.setArguments(bundle);
			
			ft.add(R.id.firstpage, messageFragmentPage);
		} else {
			ft.show(messageFragmentPage);
		}
	}


	/**
	 * The settings fragment gets no arguments; like the other tabs it is added once and only shown
	 * afterwards.
	 */
	private void usersetting() {
		if (userSettingFragmentPage == null) {
			userSettingFragmentPage = new UserSettingFragmentPage();
			ft.add(R.id.firstpage, userSettingFragmentPage);
		} else {
			ft.show(userSettingFragmentPage);
		}
	}

	private void initViewNaga() {
		
		ll_home = (LinearLayout) findViewById(R.id.ll_home);
		ll_message = (LinearLayout) findViewById(R.id.ll_message);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		
		homeText = (TextView) findViewById(R.id.text_home);
		homeText.getTextSize();
		messageText = (TextView) findViewById(R.id.text_message);
		myText = (TextView) findViewById(R.id.text_more);
		image_home = (ImageView) findViewById(R.id.image_home);
		image_message = (ImageView) findViewById(R.id.image_message);
		image_my = (ImageView) findViewById(R.id.image_more);
		
		/**选项卡按钮事件注册*/
		ll_home.setOnClickListener(onclick);
		ll_message.setOnClickListener(onclick);
		ll_more.setOnClickListener(onclick);
		ll_home.setSelected(true);
		image_home.setSelected(true);
		
		
		toolBar = (LinearLayout) findViewById(R.id.ll);
		 
	}

	/**
	 * Each click begins a new transaction, lets setSelected hide every existing fragment, then
	 * adds or shows the clicked tab's fragment and commits.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 开启Fragment事务
			ft = fm.beginTransaction();
			setSelected();
			switch (v.getId()) {
			case R.id.ll_home:
				ll_home.setSelected(true);
				image_home.setSelected(true);
				setTextColor(homeText);
				home();
				// 事务提交
				ft.commit();
				break;
			case R.id.ll_message:
				ll_message.setSelected(true);
				image_message.setSelected(true);
				setTextColor(messageText);
				message();
				// 事务提交
				ft.commit();
				break;
			case R.id.ll_more:
				ll_more.setSelected(true);
				image_my.setSelected(true);
				
				setTextColor(myText);
				usersetting();
				// 事务提交
				ft.commit();
				break;
			}
		}
	};
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The wake-up goes only to the home web view, and only once that fragment exists.
		if(wkwebviewFragment != null){
			wkwebviewFragment.webview.onActivityWeakup();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 邮件分享返回时提示成功，其余结果转交首页WebView
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A mail share result sleeps 1 s on the UI thread before the toast. Every other result
		// goes to the home WebView, if the home fragment exists.
		if(MailShare.MAILSHARE_REQUEST_CODE == requestCode) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Toast.makeText(this, "邮件分享成功", Toast.LENGTH_LONG).show(); 
		} else if(wkwebviewFragment != null) {
			wkwebviewFragment.webview.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	/******************************************
	 * 
	 * 描述：判断用户是匿名还是登录状态
	 * 
	 *****************************************
	 */
	private void isLoginedUser() {
		ServerRequestUtil.checkUserIsLogined(AppConfigure.getDefaultUrl(), null, this);
	}
	
	/**
	 * The colour string from AppThemeUtil goes through Color.parseColor, which accepts forms such
	 * as #RRGGBB and throws on unknown strings.
	 */
	private void setTextColor(TextView textView){
		textView.setTextColor(Color.parseColor(AppThemeUtil.getAppTheme()));
	}
		
	/**
	 * Masks the size bits out of screenLayout; LARGE and XLARGE count as tablet, while SMALL and
	 * NORMAL, which are lower, do not.
	 */
	public static boolean isTablet(Context context){
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Resets every tab to unselected with grey #7a7e83 labels and queues a hide for each fragment
	 * created so far onto ft. Callers then select one tab and add or show its fragment in the same
	 * transaction.
	 */
	private void setSelected() {
		ll_home.setSelected(false);
		ll_message.setSelected(false);
		ll_more.setSelected(false);
		
		image_home.setSelected(false);
		image_message.setSelected(false);
		image_my.setSelected(false);
		
		
		homeText.setTextColor(Color.parseColor("#7a7e83"));
		messageText.setTextColor(Color.parseColor("#7a7e83"));
		myText.setTextColor(Color.parseColor("#7a7e83"));

		if (wkwebviewFragment != null) {
			ft.hide(wkwebviewFragment);
		}
		if (messageFragmentPage != null) {
			ft.hide(messageFragmentPage);
		}
		if (userSettingFragmentPage != null) {
			ft.hide(userSettingFragmentPage);
		}
	}
	
	public CustomProgressDialog progressDialog = null;
	
	/*****************************************
	 * 
	 * 描述：创建加载展示框
	 *
	 *****************************************
	 */
	private void progressDialog(){
		final Handler handler = new Handler();
		
		// Shown at once during configuration, before the layout is set.
		progressDialog = new CustomProgressDialog(WKFrameWebViewAcivity.this, "正在加载...",R.anim.frame);
		
		progressDialog.show();
		
		handler.post(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	
	public void synCookies(String url, String[] values){
        try {
        	CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.removeExpiredCookie();
        
            URL u = new URL(url);
            String domain = u.getHost();
            for (String ck : values) {
                cookieManager.setCookie(url, ck+"domain="+domain);
            }
           
            CookieSyncManager.getInstance().sync();
            
            
      
        } catch (Exception e) {

        }
    }
	
	/**
	 * Starts the IM login for the stored user id on a pool thread. Login reports through the
	 * callback, which only logs, and doInBackground returns true without waiting for it.
	 */
	private class LoginAsyncTask extends AsyncTask<Long,Void,Boolean> {

        private Timer timer;


        @Override
        protected Boolean doInBackground(Long... params) {
            YYIMLogger.d("login task background!");
            timer = new Timer();
            //登录
            YYIMChatManager.getInstance().login(AppConfigure.getUserId(),new YYIMCallBack() {
                @Override
                public void onSuccess(Object o) {
                	Log.e("IM Login", "Success");
                }

                @Override
                public void onProgress(int i, String s) {
                	
                }

                @Override
                public void onError(int i, String s) {
                	Log.e("IM Login", "Error");
                }
            });
            return true;
        }

        @Override
        protected void onPostExecute(Boolean o) {
            // Cancels the timer that doInBackground created when the task finishes.
            timer.cancel();
        }
    }
	
	@Override
	public void onHttpReceive(int code, String result, String cookie) {
		
		// Non-200 replies are ignored. Replies are checked in this order: a JSON object naming
		// isAnonymous (login check), one naming userInfo (user info), and otherwise any reply with
		// a non-empty cookie is taken as the IM token.
		if(code == 200){
			String str = result;
			if(str.startsWith("{") && str.endsWith("}") && str.contains("isAnonymous") ){
				// Defaults to "1", so a reply that fails to parse or lacks the key is treated as
				// anonymous and opens LoginActivity; only "0" keeps the user here.
				String isAnonymous = "1";
				
				try {
					JSONObject dataJson = new JSONObject(str);
					isAnonymous = dataJson.getString("isAnonymous");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if(!"0".equals(isAnonymous)){
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
			} else if(str.startsWith("{") && str.endsWith("}") && str.contains("userInfo")){
				try {
					smplUserInfo = new JSONObject(str);
					getToken(smplUserInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else if(!cookie.isEmpty()) {
				// The whole reply body is stored as the token, and then the IM login runs on the
				// thread pool.
				AppConfigure.setImToken(result);
		        // 异步登录IM
		        LoginAsyncTask loginAsyncTask = new LoginAsyncTask();
		        loginAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,600000L);
			}
		}
	}

	private void getToken(JSONObject userInfo) {
		try {
			// For {"userInfo":{"uid":"u1"}} the stored user id becomes u1 and the token request
			// follows; a missing uid throws before the request, so it is skipped.
			String userId = userInfo.getJSONObject("userInfo").getString("uid");
			AppConfigure.setUserId(userId);
			ServerRequestUtil.getTokenServer(AppConfigure.getDefaultUrl(), null, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return the signed-in user's "userInfo" from the userSimpleInfo reply, as the settings
	 *         screens read it, or null before that reply
	 */
	public String getUserInfo() {
		return smplUserInfo == null ? null : smplUserInfo.optString("userInfo", null);
	}

	/**
	 * 描述：返回上一页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		
		 // Back is handled only on the first event of a press. The home fragment is checked first,
		 // whichever tab is showing. If it is off its main page it goes back and is marked main;
		 // otherwise the message fragment is treated the same way. Only when both are on their
		 // main pages does the press count toward exit.
		 if (keyCode == KeyEvent.KEYCODE_BACK
	                && event.getRepeatCount() == 0) {
			 
			 if(wkwebviewFragment != null && !wkwebviewFragment.ismainpage){
				 wkwebviewFragment.backMainDeskstore();
				 wkwebviewFragment.ismainpage = true;
			 } else if(messageFragmentPage != null && !messageFragmentPage.isMessageMain){
				 messageFragmentPage.backMessagePage();
				 messageFragmentPage.isMessageMain = true;
			 }else{
				 exitBy2click();
			 }
		}
		return false;
	}
	
	/**
	 * A first press sets exit and shows a hint, and a Timer clears exit after 2000 ms; a second
	 * press inside that window calls the application's exit. The reset runs on the Timer's own
	 * thread, not the UI thread.
	 */
	private void exitBy2click() {
		if (!exit) {
			exit = true; // 用来开关
			Toast.makeText(this, "再按一下退出程序", Toast.LENGTH_LONG).show();
			Timer exitTime = new Timer();
			exitTime.schedule(new TimerTask() {
				@Override
				public void run() {
					exit = false;
				}
			}, 2000);
		} else {
			UAPMobileApplication.getInstance().exit();
		}
	}
	
	@Override
	public void openFilterBtn(final JSONObject enableFilterPanelObj) {
		// Acts only when the object has the enableFilterPanel key, and reads that value on the UI
		// thread.
		if(enableFilterPanelObj.has("enableFilterPanel")){

			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					try {
						enableFilterPanelObj.getBoolean("enableFilterPanel");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
