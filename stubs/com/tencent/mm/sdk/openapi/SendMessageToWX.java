/* Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), written from the app's calls. No WeChat client is present: nothing is sent. */
package com.tencent.mm.sdk.openapi;

/**
 * Sharing a message to a WeChat chat or to the timeline.
 */
public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		/** WXSceneSession or WXSceneTimeline */
		public int scene;
	}
}
