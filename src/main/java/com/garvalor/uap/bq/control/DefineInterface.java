package com.garvalor.uap.bq.control;

import org.json.JSONObject;

/**
 * 自定义的回调接口: the web view and the JavaScript bridge report through these.
 */
public interface DefineInterface {

	/** 页面加载完成 */
	interface WebViewDelegate {
		/**
		 * Called from WKFrameWebView's onPageFinished after each page load.
		 */
		void webViewDidLoad();
	}

	/** 页面登录的结果 (message type "login") */
	interface JavaScriptLoginDelegate {
		void didLoginSuccess(String url, String cookie);

		void didLoginFailed(String error);
	}

	/** 导航栏的颜色或标题 (message type "action") */
	interface JavaScriptSetNavigationDelegate {
		void didChangedNavigationBarbgColor(JSONObject o);
	}

	/** 过滤面板 (message type "filter") */
	interface JavaScriptFilterDelegate {
		void openFilterBtn(JSONObject o);
	}
}
