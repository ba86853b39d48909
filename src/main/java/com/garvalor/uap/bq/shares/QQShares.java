/*
 * Shares links to QQ and Qzone through the Tencent SDK instance created in the constructor, and
 * reports results to QQBaseUiListener. The JSON variants read title, description, url and thumb,
 * and first check that the QQ app is installed, showing a toast if not. The string variants use
 * the configured share URL as the target and skip that check. Every share call casts the stored
 * context to Activity, so the class must be built with an Activity.
 */
package com.garvalor.uap.bq.shares;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.shares.listener.QQBaseUiListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ分享
 * 
 * 
 */
public class QQShares {
	private Context context;
	// 腾讯QQ
	public Tencent mTencent;

	public QQShares(Context context) {
		super();
		this.context = context;
		// 创建腾讯工厂类实例
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}

	/**
	 * QQ分享
	 */
	public void ShareQQ(JSONObject object) {
		Bundle params = new Bundle();
		if (!isApkInstalled(context, "com.tencent.mobileqq")) {
			Toast.makeText(context, "你还没有安装QQ", Toast.LENGTH_LONG).show();
		} else {
			try {
				// req_type and cflag are passed to the SDK exactly as given; their meaning is
				// defined by that SDK.
				params.putInt("req_type", 1);
				params.putString("title",
						object.getString("title"));
				params.putString("summary",
						object.getString("description"));
				params.putString("targetUrl",
						object.getString("url"));
				params.putString("imageUrl",
						object.getString("thumb"));
				params.putString("appName", "BQ移动分析");
				params.putInt("cflag", 2);
				// Runs only if every key was read. A missing key skips the share, and the user
				// sees no message.
				mTencent.shareToQQ((Activity)context, params, new QQBaseUiListener());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * QQ空间分享
	 */
	public void ShareQQZone(JSONObject object) {
		final ArrayList<String> arrayList = new ArrayList<String>();
		final Bundle params = new Bundle();
		if (!isApkInstalled(context, "com.tencent.mobileqq")) {
			Toast.makeText(context, "你还没有安装QQ", Toast.LENGTH_LONG).show();
		} else {
			try {
				params.putInt("req_type", 1);
				params.putString("title",
						object.getString("title"));
				params.putString("summary",
						object.getString("description"));
				params.putString("targetUrl",
						object.getString("url"));
				// Qzone takes a list of image URLs, so the single thumb is wrapped in a
				// one-element list.
				arrayList.add(object.getString("thumb"));
				params.putStringArrayList("imageUrl",
						arrayList);
				// Unlike the QQ share, the Qzone call is made on a new thread, and its params are
				// logged at error level afterward.
				new Thread(new Runnable() {
					@Override
					public void run() {
						mTencent.shareToQzone(
								(Activity) context, params,
								new QQBaseUiListener());
						Log.e("QZONE分享", params.toString());
					}
				}).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * QQ分享URL
	 */
	public void shareUrlToQQ(String title, String summary, String imageUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		// The target is always the configured share URL, never a value from the caller.
		params.putString("targetUrl",
				AppConfigure.getShareUrl());
		params.putString("imageUrl", imageUrl);
		params.putString("appName", "BQ移动分");
		params.putInt("cflag", 2);
		mTencent.shareToQQ((Activity) context, params, new QQBaseUiListener());
	}

	/**
	 * QQ分享QQZone
	 */
	public void ShareUrlToQQZone(String title, String summary,
			ArrayList<String> imageUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl",
				AppConfigure.getShareUrl());
		// Unlike shareUrlToQQ, this sets no appName or cflag.
		params.putStringArrayList("imageUrl", imageUrl);
		mTencent.shareToQzone((Activity) context, params,
				new QQBaseUiListener());
	}

	/**
	 * 判断是否安装程序
	 * 
	 * @param packageName 程序包名
	 */
	public final static boolean isApkInstalled(Context context,
			String packageName) {

		boolean installed = false;

		try {
			// With GET_UNINSTALLED_PACKAGES, a package that was uninstalled but kept its data also
			// counts as installed. NameNotFoundException means the package is not present.
			context.getPackageManager().getApplicationInfo(
					packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			installed = true;
		} catch (PackageManager.NameNotFoundException ex) {
			installed = false;
		}

		return installed;
	}
}
