/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls. No Weibo client is present: nothing is sent and no sign-in takes place. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * A share request.
 */
public class SendMultiMessageToWeiboRequest {
	/** Identifies the request in its answer. */
	public String transaction;
	public WeiboMultiMessage multiMessage;
}
