/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), written from the app's calls. No WeChat client is present: nothing is sent. */
package com.tencent.mm.sdk.openapi;

/**
 * WeChat's answer to a request.
 */
public abstract class BaseResp {
	public int errCode;
	public String errStr;

	/** The values of errCode. */
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -1;
		int ERR_AUTH_DENIED = -2;
	}
}
