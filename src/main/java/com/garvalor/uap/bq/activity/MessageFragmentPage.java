/*
 * Shows a message page in a WKFrameWebView inside a fragment whose host activity must be
 * WKFrameWebViewAcivity. onCreate reads the target URL and a cookie string from the arguments, and
 * onCreateView installs those cookies and loads the URL. After each page load the device type is
 * passed to the page and WKFramework.js is injected. An inviteList page hides the host toolbar and
 * shows a back button, which backMessagePage reverses. isMessageMain tracks whether the main
 * message page is showing.
 */
package com.garvalor.uap.bq.activity;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.AppUtil;
import com.garvalor.uap.bq.bq.util.WebViewEventProxy;
import com.garvalor.uap.bq.control.WKFrameWebView;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import java.net.URL;

public class MessageFragmentPage extends Fragment {
	private View view;
	private String cookies;
	private String url;
	private WKFrameWebView webview;
	private RelativeLayout messageRoot;
	private Button messageBackBtn;
	public boolean isMessageMain=false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null; both keys are optional, and a missing one leaves its
		// field null so initWebview skips that step.
		if (getArguments().containsKey("page-parameter-url-cookie")) {
			cookies = getArguments()
					.getString("page-parameter-url-cookie");
		}
		if (getArguments().containsKey("page-parameter-url")) {
			url = getArguments().getString("page-parameter-url");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view must be assigned before initView, which looks up every child through it.
		view = inflater.inflate(R.layout.message_fragment, null);
		initView();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the title bar follows the current theme each time the fragment
		// becomes visible.
		setFragmentTheme();

	}

	private void setFragmentTheme() {
		String theme = AppThemeUtil.getAppTheme();
		messageRoot.setBackgroundColor(Color.parseColor(theme));
	}
	
	
	
	private void initView(){
		messageRoot  = (RelativeLayout) view.findViewById(R.id.messagetitle);
		messageBackBtn = (Button) view.findViewById(R.id.message_back_iamge);
		messageBackBtn.setOnClickListener(onclick);
		initWebview();
	}

	private void initWebview() {
		webview = (WKFrameWebView) view
				.findViewById(R.id.message_webview);
		WebViewEventProxy wbProxy = new WebViewEventProxy(getActivity());
		webview.initialize(wbProxy, getActivity());
		isMessageMain = true;
		// The stored string holds several cookies joined by "&&", e.g. "a=1;&&b=2;" yields two
		// cookies.
		if (cookies != null) {
			// several cookies are joined with "&&"
			String[] cookies = this.cookies.split("&&");
			synCookies(url, cookies);
		}
		if (url != null) {
			webview.loadUrl(url);
		}
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(newProgress == 100){
					// At 100% the host's progress dialog is dismissed, except for dataviz and
					// story pages; e.g. ".../#/app/story/3" leaves it showing.
					if(!view.getUrl().contains("#/app/dataviz") && 
							!view.getUrl().contains("#/app/story") && 
							((WKFrameWebViewAcivity)getActivity()).progressDialog != null ){
						((WKFrameWebViewAcivity)getActivity()).progressDialog.dismiss();
					}
					
				}
				super.onProgressChanged(view, newProgress); 
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				
				super.onReceivedTitle(view, title);
			}
			
		});

		webview.setWebViewClient(new WebViewClient() {
			
			
			@Override
			public void onPageFinished(WebView view, String url) {
				String toURL=(new StringBuilder()).append(AppConfigure.getDefaultUrl())
						.append("/#/app/dataviz").toString();
				
				// The device type is sent after each finished page, since a newly loaded page
				// would not hold an earlier value.
				if(AppUtil.isTablet(getActivity())){
					webview.loadUrl("javascript:BqcPhoneBridge.setDeviceType('pad');");
				}else{
					webview.loadUrl("javascript:BqcPhoneBridge.setDeviceType('phone');");
				}
				// A URL containing "inviteList" switches to sub-page mode: back button shown, host
				// toolbar hidden, isMessageMain false.
				if(url.contains("inviteList")){
					messageBackBtn.setVisibility(View.VISIBLE);
					((WKFrameWebViewAcivity)getActivity()).toolBar.setVisibility(View.GONE);
					isMessageMain=false;
				}
				webview.loadLocalJavascript(webview, "WKFramework.js");
				super.onPageFinished(view, url);
			}
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
		});
	}
	
	
	
	
	/**
	 * Removes all existing cookies first, then sets each piece with "domain=<host>" appended
	 * directly, so a piece must end with a separator; e.g. "sid=x;" becomes "sid=x;domain=h".
	 */
	public void synCookies(String url, String[] cookies) {
		try {
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			cookieManager.removeExpiredCookie();
			URL u = new URL(url);
			for (String ck : cookies) {
				cookieManager.setCookie(url, new StringBuilder(ck).append(
						"domain=").append(u.getHost()).toString());
			}
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}
	}
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.message_back_iamge:
				backMessagePage();
				break;
			}
		}

	};
	public void backMessagePage(){
		// Goes back only when history exists, but the main-page state, toolbar and button are
		// reset either way.
		if (webview.canGoBack()) {
			webview.goBack();
		}
		isMessageMain = true;
		((WKFrameWebViewAcivity)getActivity()).toolBar.setVisibility(View.VISIBLE);
		messageBackBtn.setVisibility(View.GONE);
	}

}
