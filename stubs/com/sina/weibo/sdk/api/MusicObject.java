/* Stand-in for the Weibo SDK (com.sina.weibo.sdk), written from the app's calls. No Weibo client is present: nothing is sent and no sign-in takes place. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * A music card to share.
 */
public class MusicObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String dataUrl;
	public String dataHdUrl;
	public int duration;
	public String defaultText;
	public byte[] thumbData;

	/** Keeps the thumbnail as JPEG bytes; a null bitmap clears it. */
	public void setThumbImage(Bitmap bitmap) {
		if (bitmap == null) {
			thumbData = null;
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
