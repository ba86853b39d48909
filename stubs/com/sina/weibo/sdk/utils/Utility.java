/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls. No Weibo client is present: nothing is sent and no sign-in takes place. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

/**
 * Helpers for building Weibo messages.
 */
public class Utility {

	/** A new unique id for a media object. */
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
