/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls. No Weibo client is present: nothing is sent and no sign-in takes place. */
package com.sina.weibo.sdk.api.share;

/**
 * Weibo's answer to a share: errCode 0 success, 1 cancelled, 2 failed.
 */
public class BaseResponse {
	public int errCode;
	public String errMsg;
}
