/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls. No Weibo client is present: nothing is sent and no sign-in takes place. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo single sign-on. The stand-in has no Weibo client, so authorize() reports an error.
 */
public class SsoHandler {

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(WeiboAuthListener listener) {
		listener.onWeiboException(new WeiboException("Weibo sign-in is not available"));
	}

	/** The activity result of a sign-in; there is none to handle. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
