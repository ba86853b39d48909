/*
 * Opens the SMS composer with the url from a JSON item as the message body, using the context
 * given at construction.
 */
package com.garvalor.uap.bq.shares;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信分享
 * 
 * 
 */
public class MessageShare {
	private Context context;

	public MessageShare(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 短信分享
	 */
	public void MessagesShare(JSONObject object) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		try {
			// A missing url key is caught, and the composer still opens with no body.
			sendIntent.putExtra("sms_body", object.getString("url"));
		} catch (JSONException e) {
			e.printStackTrace();
		} // 传递发送短信的内容
		sendIntent.setType("vnd.android-dir/mms-sms"); // 设置类型
		context.startActivity(sendIntent);

	}
}
