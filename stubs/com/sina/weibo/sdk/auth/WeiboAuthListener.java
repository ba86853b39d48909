/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls. No Weibo client is present: nothing is sent and no sign-in takes place. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Gets the result of a Weibo sign-in.
 */
public interface WeiboAuthListener {

	/** @param values the token fields, see Oauth2AccessToken.parseAccessToken */
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
