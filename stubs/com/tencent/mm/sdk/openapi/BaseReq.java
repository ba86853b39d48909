/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), written from the app's calls. No WeChat client is present: nothing is sent. */
package com.tencent.mm.sdk.openapi;

/**
 * A request to WeChat.
 */
public abstract class BaseReq {
	/** Identifies the request in its response. */
	public String transaction;
}
