/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls. No Weibo client is present: nothing is sent and no sign-in takes place. */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

/**
 * The app's handle to the Weibo client, made by WeiboShareSDK.
 */
public interface IWeiboShareAPI {

	/** Registers the app with the Weibo client; false when it is not there. */
	boolean registerApp();

	/** Hands a share to the Weibo client; false when it was not sent. */
	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	/** Passes Weibo's answer in the intent to the handler; false when the intent holds none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
