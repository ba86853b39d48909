/*
 * Answers the IM library's notification callbacks with a fixed message text and title and no total
 * text. It also builds the Intent that opens the web view activity on the configured service URL,
 * carrying the app cookies and a message action flag.
 */
package com.garvalor.uap.bq.provider;

import android.content.Intent;

import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;

import org.json.JSONException;

/**
 * 消息提醒
 * 
 */
public class CusYYMessageNotifyListener implements YYMessageNotifyListener {

	@Override
	public String getNotificationMessage(YYMessage message) {
		message.getMessage();
		return "你有一条新消息";
	}

	@Override
	public Intent getNotificationResponse(YYMessage message) {
		Intent intent = new Intent("com.garvalor.uap.bq.activity.WKFrameWebViewAcivity");
		String defaultUrl = null;
		try {
			// The URL is the default base URL joined to the service path found under the runtime
			// home-URL object. If that JSON lookup fails, defaultUrl stays null and the null is
			// still put into the extra.
			defaultUrl = AppConfigure.getDefaultUrl() + AppConfigure.getRunTimeProperties().getJSONObject(AppConfigure.APP_CONTEXT_RUNTIME_HOME_URL)
					.getString(AppConfigure.APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putExtra("page-parameter-url", defaultUrl);
		intent.putExtra("page-parameter-url-cookie", AppConfigure.getAppCookies());
		intent.putExtra("action", "message-action");
		return intent;
	}

	@Override
	public String getNotificationTitle(YYMessage message) {
		return "BQ移动";
	}

	@Override
	public String getNotificationTotal(YYMessage message, int count, int total) {
		return null;
	}

}
