/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls. No Weibo client is present: nothing is sent and no sign-in takes place. */
package com.sina.weibo.sdk.api;

/**
 * A message to share: a text and a media card.
 */
public class WeiboMultiMessage {
	public TextObject textObject;
	public MusicObject mediaObject;
}
