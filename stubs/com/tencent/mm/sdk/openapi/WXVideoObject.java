/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), written from the app's calls. No WeChat client is present: nothing is sent. */
package com.tencent.mm.sdk.openapi;

/**
 * A video link.
 */
public class WXVideoObject implements WXMediaMessage.IMediaObject {
	public String videoUrl;
}
