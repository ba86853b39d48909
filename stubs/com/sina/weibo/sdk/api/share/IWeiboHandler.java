/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls. No Weibo client is present: nothing is sent and no sign-in takes place. */
package com.sina.weibo.sdk.api.share;

/**
 * Handlers for what Weibo sends back.
 */
public interface IWeiboHandler {

	/** Gets the answer to a share. */
	interface Response {
		void onResponse(BaseResponse response);
	}
}
