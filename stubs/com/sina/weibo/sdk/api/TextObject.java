/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls. No Weibo client is present: nothing is sent and no sign-in takes place. */
package com.sina.weibo.sdk.api;

/**
 * A text to share.
 */
public class TextObject {
	public String text;
}
