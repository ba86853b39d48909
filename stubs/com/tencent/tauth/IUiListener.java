/* Stand-in for the QQ open SDK (com.tencent.tauth), written from the app's calls. No QQ sign-in or share takes place. */
package com.tencent.tauth;

/**
 * Gets the result of a QQ sign-in or share.
 */
public interface IUiListener {

	/** @param response for a sign-in, a JSONObject with access_token and openid */
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
