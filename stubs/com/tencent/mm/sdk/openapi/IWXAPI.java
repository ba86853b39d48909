/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), written from the app's calls. No WeChat client is present: nothing is sent. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * The app's handle to WeChat, made by WXAPIFactory.
 */
public interface IWXAPI {

	/** Registers the app id with WeChat; false when WeChat is not there. */
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** Hands a request to WeChat; false when it was not sent. */
	boolean sendReq(BaseReq req);

	/** Passes a WeChat callback intent to the handler; false when the intent is not one. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
