/* Stand-in for the pgyer crash-report and update SDK (com.pgyersdk), written from the app's calls. Nothing leaves the device: no crash is reported and no update is ever found. */
package com.pgyersdk.update;

import android.app.Activity;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the result of an update check.
 */
public abstract class UpdateManagerListener {

	/** @param result the new version as JSON, see getAppBeanFromString */
	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	/** Reads "downloadURL" from the result of onUpdateAvailable. */
	public static AppBean getAppBeanFromString(String result) {
		AppBean appBean = new AppBean();
		try {
			appBean.setDownloadURL(new JSONObject(result).optString("downloadURL", null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appBean;
	}

	/** Starts downloading the new version; the stand-in never has one, so it downloads nothing. */
	public static void startDownloadTask(Activity activity, String downloadURL) {
	}
}
