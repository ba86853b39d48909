/*
 * Drives the sign-in screen. On configuration load it picks as default URL the saved server whose
 * reserve flag is true, and registers the WeChat, QQ, crash and update SDKs.
 * AppConfigure.getDefaultUrlType() picks the login path. Type 0 posts an email/password JSON
 * through ServerRequestUtil and handles the reply in onHttpReceive. Any other type loads the
 * server page into a WKFrameWebView and calls a JavaScript login function whose outcome returns
 * through didLoginSuccess or didLoginFailed. Either path opens a web view activity carrying the
 * target URL and cookies as intent extras.
 */
package com.garvalor.uap.bq.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.update.PgyUpdateManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.UAPMobileApplication;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.bq.util.WebViewEventProxy;
import com.garvalor.uap.bq.constanst.Constanst;
import com.garvalor.uap.bq.control.DefineInterface;
import com.garvalor.uap.bq.control.WKFrameWebView;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的界面
 */
public class LoginActivity extends BaseActivity implements
		DefineInterface.WebViewDelegate, DefineInterface.JavaScriptLoginDelegate, HttpHelper.IHttpResponse{
	
	private Button setButton;
	/**
	 * Created in onLoadConfigure and used by qqAuthLogin, which reads its session state to choose
	 * between login and logout.
	 */
	public Tencent mTencent;
	private IWXAPI wxApi;

	private ImageButton loginQQBtn;
	private ImageButton loginWXBtn;
	private Button forgetPassBtn;
	/**
	 * Created and shown only by actionLoginNormal; didLoginSuccess and didLoginFailed dismiss it,
	 * so those callbacks expect actionLoginNormal to have run first.
	 */
	ProgressDialog dialog ;
	/**
	 * initView must come first because initWorkMethod and setActivityTheme use loginBtn,
	 * registerText, forgetPassBtn and autoLogin, which initView assigns.
	 */
	public void onLoadContentView() {
		super.onLoadContentView();
		setContentView(R.layout.login_activity);
		initView();
		initWorkMethod();
		setActivityTheme();
	}
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		
		// Runs before the session check below, which sends its request to the default URL chosen
		// here.
		loadUserConfig();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
    	mTencent = Tencent.createInstance(Constanst.APP_QQ_LOGIN_APPID, this);
		
		PgyCrashManager.register(this);
		PgyUpdateManager.register(this);
		// Only the type 0 path asks the server about an existing session; the reply arrives in
		// onHttpReceive as JSON containing isAnonymous.
		if(AppConfigure.getDefaultUrlType() == 0){
			isLoginedUser();
		}
		
	}
	
	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
		initWorkMethod();
		setActivityTheme();
	}
	
	public void dataBind() {
		super.dataBind();
		
		
	}
	
	public void setActivityTheme(){
		super.setActivityTheme();
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
		// one without a leading '#'.
		String theme = AppThemeUtil.getAppTheme();
		registerText.setTextColor(Color.parseColor(theme));
		forgetPassBtn.setTextColor(Color.parseColor(theme));
		// Theme type 0 selects the default drawables; any other value selects the red variants.
		if(AppConfigure.getDefaultThemeType() == 0){
			loginBtn.setBackgroundResource(R.drawable.login_button_selector);
			autoLogin.setBackgroundResource(R.drawable.checkbox_selector);
		}else{
			loginBtn.setBackgroundResource(R.drawable.login_button_red_selected);
			autoLogin.setBackgroundResource(R.drawable.checkbox_selector_red);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	    super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * 是否登录过用户
	 */
	private void isLoginedUser(){
		// Sends no body; this activity receives the reply as the IHttpResponse.
		ServerRequestUtil.checkUserIsLogined(AppConfigure.getDefaultUrl(), null, this);
	}
	
	
	
	private void initWorkMethod(){
		// In type 0 the button works at once; otherwise it stays disabled until the web view calls
		// webViewDidLoad.
		if(AppConfigure.getDefaultUrlType() == 0){
			AppConfigure.runTimeProperties();
			loginBtn.setEnabled(true);
		}else{
			initWebViewProxy();
			loginBtn.setEnabled(false);
		}
	}
	private void loadUserConfig(){
		try {
			// If getDefaultUrl throws, setDefaultUrl and save are both skipped, leaving the loaded
			// configuration as it was.
			AppConfigure.load(this);
			AppConfigure.setDefaultUrl(getDefaultUrl());
			AppConfigure.save(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
	}
	private String getDefaultUrl()throws JSONException{
		// Returns the URL of the first server whose reserve flag is true, or "" when none is.
		// Example: [{reserve:false,url:A},{reserve:true,url:B}] gives B. The flag must be stored
		// as a JSON boolean for the cast to succeed.
		String defaultSerUrl="";
		JSONArray services = AppConfigure.getServers();
		for(int i=0;i<services.length();i++){
			JSONObject defaultSer = services.getJSONObject(i);
			boolean isdefault = (Boolean)defaultSer.get(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE);
			if (isdefault) {
				defaultSerUrl = defaultSer.getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL);
				break;
			}
			
		}
		return defaultSerUrl;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Permissions requested from QQ by mTencent.login in qqAuthLogin.
	 */
	private String SCOPE = "get_user_info,add_t"; 
	private TextView registerText ;
	private void initView() {
		registerText = (TextView) findViewById(R.id.register);
		registerText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,
						PhoneNumberAvtivity.class);
				startActivity(intent);

			}
		});
		userText = (EditText) findViewById(R.id.username);
		passText = (EditText) findViewById(R.id.pass);
		passText.setSelection(passText.getText().length());
		// One-shot flag: clearing it means the email and password extras from the launching intent
		// are used only once; otherwise the saved credentials are shown.
		if(AppConfigure.isRegistLogin){
			AppConfigure.isRegistLogin = false;
			userText.setText(getIntent().getStringExtra("email"));
			passText.setText(getIntent().getStringExtra("password"));
		}else {
			userText.setText(AppConfigure.getUserName());
			passText.setText(AppConfigure.getPassWord());
		}
		
		setButton = (Button) findViewById(R.id.settingbutton);
		setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,
						ServerActivity.class);
				startActivity(intent);
			}
		});
		// 登录
		loginBtn = (Button) findViewById(R.id.login);
		
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				
				actionLogin();
				
				
			}
		});
		autoLogin = (CheckBox) findViewById(R.id.outelogin);
		// Unchecking also blanks the saved password in AppConfigure so it is not prefilled later;
		// it reaches storage at the next AppConfigure.save.
		autoLogin.setChecked(AppConfigure.autoLogin());
		autoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (autoLogin.isChecked()) {
					AppConfigure.setAutoLogin(true);
				} else {
					AppConfigure.setAutoLogin(false);
					AppConfigure.setPassWord("");
				}
			}
		});
		
		forgetPassBtn = (Button) findViewById(R.id.misspass);
		forgetPassBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this,
						ForgotPassWordActivity.class);
				startActivity(intent);
				
			}
		});
		
		// The forgot-password and register links are offered only in type 0 mode.
		if(AppConfigure.getDefaultUrlType() != 0){
			forgetPassBtn.setVisibility(View.GONE);
			registerText.setVisibility(View.GONE);
		}else{
			forgetPassBtn.setVisibility(View.VISIBLE);
			registerText.setVisibility(View.VISIBLE);
		}
	}

	private WKFrameWebView webview;
	/**
	 * The proxy routes the page's JavaScript login results to didLoginSuccess/didLoginFailed, and
	 * the web view delegate receives webViewDidLoad.
	 */
	private void initWebViewProxy(){
		webview = (WKFrameWebView)findViewById(R.id.webView);
		webview.loadUrl(AppConfigure.getDefaultUrl());
		WebViewEventProxy proxy = new WebViewEventProxy(this);
		proxy.setJavaScriptLoginDelegate(this);
		webview.setDelegate(this);
		webview.initialize(proxy,this);
	}
	

	

	private EditText userText;
	private EditText passText;
	private Button loginBtn;
	private SpannableString msp;
	private CheckBox autoLogin;

	@SuppressLint("NewApi")
	private void actionLogin() {
		// The user name is checked before the password; an empty field shows a dialog and stops
		// without sending anything.
		if (TextUtils.isEmpty(userText.getText().toString())) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("用户名不能为空 ")
					.setNegativeButton("确定", null).show();
		} else if (TextUtils.isEmpty(passText.getText().toString())) {
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("密码不能为空 ")
					.setNegativeButton("确定", null).show();
		} else {
			// Credentials are stored before the request is sent, so the name is kept whatever the
			// result.
			AppConfigure.setUserName(userText.getText().toString());
			if(autoLogin.isChecked()){
				AppConfigure.setPassWord(passText.getText().toString());
			}
			setUserName();
			AppConfigure.save(this);
			if(AppConfigure.getDefaultUrlType() == 0){
				actionLoginRestful(userText.getText().toString(), passText.getText().toString());
			}else{
				actionLoginNormal(userText.getText().toString(), passText.getText().toString());
			}
		}
	}
	/**
	 * 设置登陆用户名
	 */
	private void setUserName() {
		// Writes loginName, and loginPass only when auto-login is checked, into the first reserve
		// entry; callers follow it with AppConfigure.save. A JSONException on one entry is logged
		// and the loop goes on to the next.
		JSONArray services = AppConfigure.getServers();  
		for(int i=0;i<services.length();i++){
			try {
				JSONObject defaultSer = services.getJSONObject(i);
				boolean isdefault = (Boolean)defaultSer.get(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE);
				if (isdefault) {
					defaultSer.put("loginName", userText.getText().toString());
					if(autoLogin.isChecked()){
						defaultSer.put("loginPass", passText.getText().toString());
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * 登录处理
	 * @param name
	 * @param psw
	 */
	private void actionLoginNormal(String name, String psw) {
		// The spinner stays up until the JavaScript login reports back through didLoginSuccess or
		// didLoginFailed.
		dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在登录...");
		dialog.show();
		// name and password are passed as escaped JavaScript string literals
		webview.loadUrl("javascript:BqcloudLoginService.JSUserLogin(" + JSONObject.quote(name) + ","
				+ JSONObject.quote(psw) + ",loginSuccess,loginFailed);");
	}
	/**
	 * 登录处理
	 * @param name
	 * @param psw
	 */
	private void actionLoginRestful(String name, String psw) {
		try {
			// Request body is {"email":name,"password":psw}; the reply goes to onHttpReceive.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("email", name);
			jsonObject.put("password", psw);
			ServerRequestUtil.loginServer(AppConfigure.getDefaultUrl(), jsonObject.toString(), this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onHttpReceive(int status,final String data, final String cookies) {
		
		try {
			// A 200 reply that is a JSON object mentioning isAnonymous is the session-check reply;
			// any other 200 body is treated as a login reply.
			if(200== status){
				if (data.startsWith("{") && data.endsWith("}")&& data.contains("isAnonymous")) {
					String isAnonymous = new JSONObject(data).getString("isAnonymous");
					// isAnonymous "1" means no session; any other value reopens the main page with
					// the cookies stored earlier, if there are any.
					if(!"1".equals(isAnonymous)){
						String oldCookies =AppConfigure.getAppCookies();
						if(oldCookies != null){
							openMainPage(oldCookies);
						}
					}
				}else{
					// The new cookies are stored and saved first; then on the UI thread the body
					// is checked, e.g. "error" shows a dialog while any other text opens the main
					// page.
					final String ck =cookies; 
					AppConfigure.setAppCookies(ck);
					AppConfigure.save(this);
					runOnUiThread(new Runnable() {
						public void run() {
							if(!isLoginFailed(data)){
								openMainPage(ck);
							}
						}
					});
				}
				
				
			}else{
				// A non-200 body is parsed as JSON and its "body" field shown; a body that is not
				// JSON only prints a stack trace.
				if(data != null){
					runOnUiThread(new Runnable() {
						public void run() {
							try {
								JSONObject errorObj = new JSONObject(data);
								new AlertDialog.Builder(
										LoginActivity.this)
										.setTitle("提示")
										.setMessage(errorObj.getString("body"))
										.setPositiveButton("确定", null).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				
				
				
			}
		} catch (Exception e) {
			Log.i("mobile", e.getMessage());
		}
	}
	
	private void openMainPage(String cookies) {
		String url = null;
		try {
			// Home URL = default URL + the service URL field of the runtime home-URL object; if
			// the lookup fails, url stays null and is still passed on.
			url = AppConfigure.getDefaultUrl()+AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_HOME_URL).getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("page-parameter-url",url);
		intent.putExtra("page-parameter-url-cookie",cookies);
		intent.setClass(LoginActivity.this, WKFrameWebViewAcivity.class);
		// Request code 1000; onActivityResult only delegates to super.
		startActivityForResult(intent, 1000);
		overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}
	
	/**
	 * Only the exact strings "noregister", "error" and "novalidate" count as failure and raise the
	 * dialog; "Error" would not.
	 */
	private boolean isLoginFailed(String data) {
		boolean flag =false;
		if ("noregister".equals(data)
				|| "error".equals(data)|| "novalidate".equals(data)) {
			flag = true;
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("用户名和密码错误")
					.setPositiveButton("确定", null)
					.setNeutralButton("取消", null).create().show();
			
		}
		return flag;
	}
	
	
	
	
	
	@Override
	public void webViewDidLoad() {
		// Enabling here ensures the JavaScript login call in actionLoginNormal is only made once
		// the page has loaded.
		loginBtn.setEnabled(true);
	}
	@Override
	public void didLoginSuccess(String url, String cookie) {
		// Repeats actionLogin's credential saving, then dismisses the spinner and opens
		// OtherWkframeWebviewActivity, without requesting a result.
		AppConfigure.setUserName(userText.getText().toString());
		if(autoLogin.isChecked()){
			AppConfigure.setPassWord(passText.getText().toString());
		}
		setUserName();
		AppConfigure.save(this);
		dialog.dismiss();
		Intent intent = new Intent();
		intent.putExtra("page-parameter-url", url);
		intent.putExtra("page-parameter-url-cookie", cookie);
		intent.setClass(this, OtherWkframeWebviewActivity.class);
		startActivity(intent);
	}
	@Override
	public void didLoginFailed(final String error) {
		// Dialogs must be built on the UI thread, so the work is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(LoginActivity.this).setTitle("提示").setMessage(error)
				.setPositiveButton("确定", null).create().show();
				dialog.dismiss();
			}
		});
	}
	
	
	
	@Override
	public void onCallback(String jsonString) {
		super.onCallback(jsonString);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key after super has run; only a first, non-repeated back press
		// goes to exitBy2click.
		super.onKeyDown(keyCode, event);
		 if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
		     		exitBy2click();

		 }
		 return false;  
	}
	
	
	private void exitBy2click() {
        // The first press sets exit and shows a toast; a timer thread clears it after 2000 ms, and
        // a second press inside that window exits the application.
        if (!exit) {
            exit = true;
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
	
	
	/**
	 * 微信登录
	 * 
	 */
	private void weiXinAuthLogin(){
		 // Sent through wxApi, which onLoadConfigure created and registered.
		 SendAuth.Req req = new SendAuth.Req();  
		 req.scope = "token";  
		 req.state = "wechat_sdk_demo_test";  
		 wxApi.sendReq(req);  
	}
	private void qqAuthLogin(){
		// With a valid session the call logs out instead, so consecutive calls alternate between
		// login and logout.
		if (!mTencent.isSessionValid())  
		{  
			IUiListener listener = new IUiListener(){

				@Override
				public void onCancel() {
					
				}

				@Override
				public void onError(UiError arg0) {
					Log.e("login", arg0.toString());
				}

				@Override
				public void onComplete(Object arg0) {
					// Forwards the QQ access_token and openid, with the app id and code type, to
					// thirdLoginServer; the reply arrives in onHttpReceive.
					JSONObject loginState = (JSONObject)arg0;
					JSONObject loginObj = new JSONObject();
					try {
						loginObj.put("mediaType", "qq");
						loginObj.put("appId", Constanst.APP_QQ_LOGIN_APPID);
						loginObj.put("codeType", Constanst.APP_THIRD_LOGINCODE);
						loginObj.put("code",  loginState.getString("access_token"));
						loginObj.put("openId", loginState.getString("openid"));
						ServerRequestUtil.thirdLoginServer(AppConfigure.getDefaultUrl(), loginObj.toString(), LoginActivity.this);
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					
				} 
			
			};  
			mTencent.login(this, SCOPE, listener); 
		}else {  
		        mTencent.logout(this);  
		}  
	}
}
