/*
 * Shows a login form whose behaviour depends on AppConfigure.getDefaultUrlType(). With type 0 it
 * works over REST: a login-state check is sent on creation, credentials go out as JSON, and every
 * reply comes back through onHttpReceive, which may open PaidWKFrameWebViewActivity. With any
 * other type it loads the default URL into a WKFrameWebView, keeps the login button disabled until
 * webViewDidLoad, and logs in by running JavaScript in that page. That login's result arrives in
 * didLoginSuccess or didLoginFailed. Both paths persist the username, and the password only when
 * auto-login is checked, to AppConfigure and to the reserved server entry.
 */
package com.garvalor.uap.bq.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.activity.OtherWkframeWebviewActivity;
import com.garvalor.uap.bq.activity.PaidLoginActivity;
import com.garvalor.uap.bq.activity.PaidWKFrameWebViewActivity;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.bq.util.WebViewEventProxy;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RightFragment extends Fragment implements HttpHelper.IHttpResponse,
		DefineInterface.JavaScriptLoginDelegate, DefineInterface.WebViewDelegate {

	/**
	 * Both orientations inflate the same layout into view. initView must run before
	 * initWorkMethod, because initWorkMethod enables or disables loginBtn, which initView looks
	 * up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			view = inflater.inflate(R.layout.paid_login_activity, null);
		} else if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			view = inflater.inflate(R.layout.paid_login_activity, null);
		}
		initView();
		initWorkMethod();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// In REST mode the login-state check is sent as soon as the fragment is created, before
		// any view exists. Its reply is handled in onHttpReceive.
		if(AppConfigure.getDefaultUrlType() == 0 ){
			isLoginedUser();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Needs view to be inflated first. The text fields are prefilled from the stored username and
	 * password.
	 */
	private void initView() {
		setBtn = (Button) view.findViewById(R.id.settingbutton);
		setBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((PaidLoginActivity)getActivity()).showLeft();
			}
		});
				
		autoLogin = (CheckBox) view.findViewById(R.id.outelogin);
		autoLogin.setChecked(AppConfigure.autoLogin());
		autoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (autoLogin.isChecked()) {
					AppConfigure.setAutoLogin(true);
				} else {
					// Unchecking auto-login also clears the stored password.
					AppConfigure.setAutoLogin(false);
					AppConfigure.setPassWord("");
				}
			}
		});
		userText = (EditText)view.findViewById(R.id.username);
		passText = (EditText)view.findViewById(R.id.pass);
		
		userText.setText(AppConfigure.getUserName());
		passText.setText(AppConfigure.getPassWord());

		loginBtn = (Button)view.findViewById(R.id.login);
		loginBtn.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				actionLogin();
			}
		});
		 
	}
		
	private View view ;
			
	private Button setBtn = null ;
	
	public EditText userText ;
	
	public EditText passText ;

	/**
	 * Checks the username first, then the password. It shows one alert and stops at the first
	 * empty field. Whitespace-only text counts as non-empty for TextUtils.isEmpty.
	 */
	private void actionLogin() {
		if (TextUtils.isEmpty(userText.getText().toString())) {
			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("用户名不能为空 ")
					.setNegativeButton("确定", null).show();
		} else if (TextUtils.isEmpty(passText.getText().toString())) {
			new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage("密码不能为空 ")
					.setNegativeButton("确定", null).show();
		} else {
			
			// The username is always stored; the password only when auto-login is checked.
			// setUserName copies the same values into the server list before save, so both are
			// written together.
			AppConfigure.setUserName(userText.getText().toString());
			
			if (autoLogin.isChecked()) {
				AppConfigure.setPassWord(passText.getText().toString());
			}
			setUserName();
			AppConfigure.save(getActivity());
			
			if(AppConfigure.getDefaultUrlType() == 0){
				actionLoginRestful(userText.getText().toString(),passText.getText().toString());
			}else{
				actionLoginNormal(userText.getText().toString(),passText.getText().toString());
			}
		}
	}
	
	private CheckBox autoLogin;

	private Button  loginBtn;

	/**
	 * In REST mode login is possible at once. In web view mode the button stays disabled until
	 * webViewDidLoad, since the JavaScript login needs the loaded page.
	 */
	private void initWorkMethod() {
		if(AppConfigure.getDefaultUrlType() == 0){
			AppConfigure.runTimeProperties();
			loginBtn.setEnabled(true);
		}else{
			initWebViewProxy();
			loginBtn.setEnabled(false);
		}
	}

	private WKFrameWebView webview;

	/**
	 * The proxy routes JavaScript login results to didLoginSuccess and didLoginFailed. The web
	 * view delegate reports webViewDidLoad.
	 */
	private void initWebViewProxy() {
		webview = (WKFrameWebView) view.findViewById(R.id.paidwebView);
		webview.loadUrl(AppConfigure.getDefaultUrl());
		WebViewEventProxy proxy = new WebViewEventProxy(getActivity());
		proxy.setJavaScriptLoginDelegate(this);
		webview.setDelegate(this);
		webview.initialize(proxy,getActivity());
	}
	


	private void actionLoginNormal(String name, String psw) {
		// dialog is created only on this path. It is dismissed by didLoginSuccess or
		// didLoginFailed.
		dialog = new ProgressDialog(getActivity());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("正在登录...");
		dialog.show();
		// credentials are passed as quoted JS string literals
		webview.loadUrl("javascript:BqcloudLoginService.JSUserLogin(" + JSONObject.quote(name)
				+ "," + JSONObject.quote(psw) + ",loginSuccess,loginFailed);");
	}

	/**
	 * Sends {"email": name, "password": psw} to the default URL, with this fragment as the
	 * callback, so the reply reaches onHttpReceive.
	 */
	private void actionLoginRestful(String name, String psw) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("email", name);
			jsonObject.put("password", psw);
			ServerRequestUtil
					.loginServer(AppConfigure.getDefaultUrl(),
							jsonObject.toString(), this);
		} catch (Exception e) {

		}
	}

	/**
	 * Writes the login name, and the password when auto-login is checked, into the first server
	 * entry whose reserve flag is true, then stops. An entry lacking the flag throws
	 * JSONException, which is logged, and that entry is skipped.
	 */
	private void setUserName(){
		JSONArray servers = AppConfigure.getServers();
		for (int i = 0; i < servers.length(); i++) {
			try {
				JSONObject defaultSer = servers.getJSONObject(i);
				boolean isdefault = Boolean.class.cast(defaultSer
						.get(AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE));
				if (isdefault) {
					defaultSer.put("loginName", userText.getText().toString());
					if (autoLogin.isChecked()) {
						defaultSer.put("loginPass", passText.getText()
								.toString());
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	ProgressDialog dialog;

	/**
	 * Only status 200 is handled. Two reply shapes are told apart by their body.
	 */
	@Override
	public void onHttpReceive(int status, final String data, final String cookies) {

		if (status == 200) {

			// A JSON object mentioning isAnonymous is the reply to the login-state check. If
			// parsing fails, isAnonymous stays null, which is treated like any value other than
			// "1". For example, "0" opens the main page with the stored cookies, while "1" leaves
			// the form shown.
			if (data.startsWith("{") && data.endsWith("}")
					&& data.contains("isAnonymous")) {
				String isAnonymous = null;
				try {
					isAnonymous = new JSONObject(data).getString("isAnonymous");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!"1".equals(isAnonymous)) {
					String oldCookies = AppConfigure.getAppCookies();
					// With no stored cookies, nothing happens and the form stays.
					if (oldCookies != null) {
						openMainPage(oldCookies);
					}
				}
			} else {
				// Any other 200 body is treated as a login reply. Its cookies are stored and saved
				// before the body is checked.
				final String ck = cookies;
				AppConfigure.setAppCookies(ck);
				AppConfigure.save(getActivity());
				// The failure check and navigation run on the UI thread because they show a dialog
				// or start an activity.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isLoginFailed(data))
							return;
						openMainPage(ck);
					}
				});
			}
		}
	}

	private void isLoginedUser() {
		String serviceUrl = AppConfigure.getDefaultUrl();
		ServerRequestUtil.checkUserIsLogined(serviceUrl, null, this);
	}

	/**
	 * Only the exact bodies "noregister", "error" and "novalidate" count as failure. Any other
	 * body, including an empty one, counts as success.
	 */
	private boolean isLoginFailed(String data) {
		boolean loginFailed = false;
		if ("noregister".equals(data) || "error".equals(data)
				|| "novalidate".equals(data)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setTitle("提示").setMessage("用户名和密码错误")
					.setPositiveButton("确定", null)
					.setNeutralButton("取消", null);
			builder.create().show();
			loginFailed = true;
		}
		return loginFailed;
	}

	/**
	 * The URL is the default URL followed by the setting-service URL inside the runtime
	 * properties' home-URL object. If either key is missing, the error is logged and url is passed
	 * as null.
	 */
	private void openMainPage(String cookies) {
		String url = null;
		try {
			url = AppConfigure.getDefaultUrl()
					+ AppConfigure
							.getRunTimeProperties()
							.getJSONObject(
									AppConfigure.APP_CONTEXT_RUNTIME_HOME_URL)
							.getString(
									AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("page-parameter-url", url);
		intent.putExtra("page-parameter-url-cookie", cookies);
		intent.setClass(getActivity(), PaidWKFrameWebViewActivity.class);
		// Starts with request code 1000, then applies the slide-in animation.
		startActivityForResult(intent, 1000);
		getActivity().overridePendingTransition(R.anim.in_from_left,
				R.anim.out_to_right);
	}

	@Override
	public void webViewDidLoad() {
		// Called when the page has loaded. This enables login in web view mode.
		loginBtn.setEnabled(true);
	}

	@Override
	public void didLoginSuccess(String url, String cookie) {
			// Persists the same values as actionLogin, dismisses the spinner from
			// actionLoginNormal, and passes the URL and cookie under the same extra keys as
			// openMainPage.
			AppConfigure.setUserName(userText.getText().toString());
			if (autoLogin.isChecked()) {
				AppConfigure.setPassWord(passText.getText().toString());
			}
			setUserName();
			dialog.dismiss();
			AppConfigure.save(getActivity());
			Intent intent = new Intent();
			intent.putExtra("page-parameter-url", url);
			intent.putExtra("page-parameter-url-cookie", cookie);
			intent.setClass(getActivity(),OtherWkframeWebviewActivity.class);
			startActivity(intent);
		
	}

	@Override
	public void didLoginFailed(final String error) {
		// The alert and the dialog dismissal are posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(error)
						.setPositiveButton("确定", null).create().show();
				dialog.dismiss();
			}
		});
	}

}
