package com.garvalor.uap.bq.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvalor.uap.bq.bq.util.WebViewEventProxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 混合页面的WebView. initialize() turns on JavaScript and DOM storage and exposes the
 * WebViewEventProxy to the page as {@link #JS_INTERFACE_NAME}; assets/WKFramework.js wraps it as
 * the page-side object WKFramework.
 */
public class WKFrameWebView extends WebView {
	/** 页面中原生对象的名称; the page posts its messages with WKFrameworkNative.postMessage(json) */
	public static final String JS_INTERFACE_NAME = "WKFrameworkNative";

	private WebViewEventProxy proxy;
	private DefineInterface.WebViewDelegate delegate;

	public WKFrameWebView(Context context) {
		super(context);
	}

	public WKFrameWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Callers may replace the WebViewClient afterwards; the delegate is then no longer told when a
	 * page has loaded. A delegate set before this call is kept.
	 */
	public void initialize(WebViewEventProxy proxy, Activity activity) {
		this.proxy = proxy;
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Only methods marked @JavascriptInterface on the proxy are reachable from the page. The
		// object appears in pages loaded after this call.
		addJavascriptInterface(proxy, JS_INTERFACE_NAME);
		// The delegate is read when the page finishes, so setDelegate can be called before or
		// after initialize.
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (delegate != null) {
					delegate.webViewDidLoad();
				}
			}
		});
	}

	public void setDelegate(DefineInterface.WebViewDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * 读取assets中的脚本并在target的页面中执行.
	 */
	public void loadLocalJavascript(WKFrameWebView target, String assetName) {
		InputStream in = null;
		try {
			in = getContext().getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The asset is decoded as UTF-8. evaluateJavascript must run on the UI thread.
			target.evaluateJavascript(out.toString("UTF-8"), null);
		} catch (IOException e) {
			Log.e("WKFrameWebView", "cannot read " + assetName, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 界面被重新唤起 (e.g. by the Weibo client) */
	public void onActivityWeakup() {
		// initialize() must have run first; before that proxy is null.
		proxy.onActivityWeakup();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		proxy.onActivityResult(requestCode, resultCode, data);
	}
}
