/*
 * Hosts a full-screen web view that loads a URL passed in the launching intent, can seed cookies
 * for it first, and sends scripts into the page after each load. Configuration sets the layout,
 * shows a loading dialog and reads the theme. View setup then finds the web view and attaches
 * clients that close the dialog and inject the device type, theme and a local script. The
 * ismainpage flag links page loads to the back key: dataviz or story pages clear it, so back
 * returns home, while back on the home page needs a second press to exit.
 */
package com.garvalor.uap.bq.activity;

import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.UAPMobileApplication;
import com.garvalor.uap.bq.bq.util.AppUtil;
import com.garvalor.uap.bq.bq.util.WebViewEventProxy;
import com.garvalor.uap.bq.control.CustomProgressDialog;
import com.garvalor.uap.bq.control.WKFrameWebView;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class PaidWKFrameWebViewActivity extends BaseActivity {

	private WKFrameWebView webview;
	CustomProgressDialog progressDialog = null;
	/**
	 * True while the home page is treated as shown; onKeyDown reads it to choose between going
	 * home and starting exit.
	 */
	private boolean ismainpage = false;
	private int themeType = 0; // 默认Blue风格, 1是red.
	
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		initView();
	}
	
	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();

		setContentView(R.layout.paid_wkframe_webview_activity);
		
		progressDialog();	
		themeType = AppConfigure.getDefaultThemeType();
	}

	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}

	@Override
	public void dataBind() {
		super.dataBind();
	}

	private void initView() {	
		//实例化WebView对象
		initWebView();
	}


	private void initWebView()
	{
		// The view exists only after onLoadConfigure has set the layout, so this lookup depends on
		// that having run first.
		webview = (WKFrameWebView) findViewById(R.id.paid_wkframe_webView);
		webview.initialize(new WebViewEventProxy(this), this);
		webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		
		String url = getIntent().getStringExtra("page-parameter-url");				
		ismainpage = true;

		
		
		// Cookies arrive as one string joined by "&&"; they are written before loadUrl so the
		// first request already carries them.
		String urlcookie = getIntent().getStringExtra("page-parameter-url-cookie");
		if(urlcookie != null)
		{
			String[] cookies = urlcookie.split("&&");		
			synCookies(url, cookies);
		}
		
		if(url != null)
		{
			webview.loadUrl(url);
		}
		
	
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The dialog is closed only at 100 percent and only when the URL has neither the
				// dataviz nor the story fragment; this check never closes it on those pages.
				if ((newProgress == 100) && !(view.getUrl().contains("#/app/dataviz")) &&  !(view.getUrl().contains("#/app/story")) ) {
					// 网页加载完成
					progressDialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}

		
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				String homePageUrl = AppConfigure.getDefaultUrl() + "/#/app/phone";
				if (!view.getUrl().equals(homePageUrl)) {
				}
			}
		});


		webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
						
				String loadingMainPageUrl = AppConfigure.getDefaultUrl() + "/#/app/dataviz";
				
				if (AppUtil.isTablet(PaidWKFrameWebViewActivity.this)) 
				{
					// Runs after every finished page, so each navigation redefines
					// BqcMobileRuntimeEnv with the device type ('pad' or 'phone') and a closed
					// share pane, then sends the theme call and the local script.
					webview.loadUrl("javascript:var BqcMobileRuntimeEnv = new Object();" +
							"BqcMobileRuntimeEnv.mobileDeviceType = 'pad';" +
							"BqcMobileRuntimeEnv.isSharePaneOpened = false;");
				}
				else
				{
					webview.loadUrl("javascript:var BqcMobileRuntimeEnv = new Object();" +
							"BqcMobileRuntimeEnv.mobileDeviceType = 'phone';" +
							"BqcMobileRuntimeEnv.isSharePaneOpened =  false;");
				}
				
				
				// themeType 0 selects blue; any other value selects red.
				if(themeType == 0)
				{
					webview.loadUrl("javascript:BqcPhoneBridge.onChangeStyle('blue')");
				}
				else
				{
					webview.loadUrl("javascript:BqcPhoneBridge.onChangeStyle('red')");
				}
				
				
				webview.loadLocalJavascript(webview, "WKFramework.js");				
				
				// 处理返回键只在桌面页退出程序
				if (url.contains("#/app/dataviz") || url.contains("#/app/story")) {
					ismainpage = false;
				}
				super.onPageFinished(view, url);
			} 
			
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
	

	private void progressDialog() {
		final Handler mHandler = new Handler();
		progressDialog = new CustomProgressDialog(PaidWKFrameWebViewActivity.this, "正在加载...", R.anim.frame);
		progressDialog.show();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
			}
		});
	}


	public  void synCookies(final String url, final String[] value) {
		try {
			//Cookie的创建Sync操作
			CookieSyncManager.createInstance(this);
			final CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			//首先删除掉原先的SessionCookie和所有cookie
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			cookieManager.removeExpiredCookie();
			
			URL u=new URL(url);

			for(final String ck : value) {
				// Each piece has "domain=" plus the URL host appended with nothing between, e.g.
				// "a=1;" for a page on host h becomes "a=1;domain=h".
				cookieManager.setCookie(url, ck + "domain=" +u.getHost());
			}
			//固话生成的cookie数据
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}

	}
	
	
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a press counts, and held-key repeats are ignored. The
		// method returns false in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(!ismainpage)
			{
				backMainDeskstore();
				ismainpage = true;
			}
			else {
				exitBy2click();
			}
		}
		
		return false;
	}


private void backMainDeskstore() {
	// The flag is set here because onPageFinished never sets it back to true for the phone URL.
	ismainpage = true;
	String url = AppConfigure.getDefaultUrl() + "/#/app/phone";
	webview.loadUrl(url);
}

	private void exitBy2click() {
		Timer tExit = null;
		// The first press arms exit, shows a toast and starts a Timer that disarms it after 2000
		// ms on the timer's thread. A second press while armed calls the application's exit.
		if (exit == false) {
			exit = true; // 准备退出
			Toast.makeText(this, "再按一下退出程序", Toast.LENGTH_LONG).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					exit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有再按返回键，则取消退出
			} 
		 else {
				UAPMobileApplication.getInstance().exit();
			}
}

	

}
