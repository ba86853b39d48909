/*
 * WKFramework.js: page-side bridge to the app, evaluated by WKFrameWebView.loadLocalJavascript
 * after each page load. The page posts a message object such as {type: "share", content: {...}};
 * it reaches WebViewEventProxy.postMessage as JSON text through the native object
 * WKFrameworkNative.
 */
(function () {
	if (window.WKFramework || !window.WKFrameworkNative) {
		return;
	}
	window.WKFramework = {
		postMessage: function (message) {
			WKFrameworkNative.postMessage(typeof message === "string" ? message : JSON.stringify(message));
		}
	};
})();
