/*
 * Gathers device facts for server requests: the telephony device ID, a JSON description of the
 * device, and the first activity that can open an http link. The constructor stores the context
 * and TelephonyManager in static fields, so getDeviceId works only after some instance was built,
 * and the most recent instance's context replaces earlier ones. The device JSON is built once and
 * cached in a static field.
 */
package com.garvalor.uap.bq.runtime;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRuntime {
	private static TelephonyManager tm = null;
	private static Context mContext;
	/**
	 * Shared by all instances. Once built it is returned unchanged, so the values read on the
	 * first call hold for the rest of the process.
	 */
	private static JSONObject deviceData = null;

	public DeviceRuntime(Context context) {
		mContext = context;
		tm = (TelephonyManager) mContext.getSystemService(mContext.TELEPHONY_SERVICE);
	}

	public String getDeviceId() {
		return tm.getDeviceId();
	}

	public JSONObject getDeviceInfo(Context ctx) {
		if (deviceData == null) {
			// This uses the caller's context, not the stored one, so the cache can be filled from
			// any context.
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			deviceData = new JSONObject();
			String model = Build.MODEL;
			try {
				deviceData.put("type", 2);
				deviceData.put("osVersion", Build.VERSION.RELEASE);
				deviceData.put("os", "android");
				deviceData.put("mobileId", tm.getDeviceId());
				deviceData.put("browser", "webkit");
				deviceData.put("browserVersion", "1.0");
				deviceData.put("model", model);
				deviceData.put("extInf", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return deviceData;
	}

	// 查找设备的浏览器APP
	public static ActivityInfo getBrowserApp(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// A bare http URI with no MIME type matches general web handlers rather than an app for
		// one site.
		Uri uri = Uri.parse("http://");
		intent.setDataAndType(uri, null);
		ActivityInfo aInfo = null;
		// MATCH_DEFAULT_ONLY lists only activities that accept the default category.
		List resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		int count = resolveInfos.size();

		String aName = null;
		String aPackage = null;
		if (count > 0) {
			// When several activities match, the first entry from the package manager is taken.
			// When none match, null is returned.
			aInfo = ((ResolveInfo) resolveInfos.get(0)).activityInfo;
			aPackage = aInfo.packageName;
			aName = aInfo.name;
		}
		return aInfo;
	}

	private String getUserAgent() {
		// Creates a throwaway WebView only to read its default user-agent string.
		WebView webview = new WebView(mContext);
		WebSettings settings = webview.getSettings();
		return settings.getUserAgentString();
	}
}
