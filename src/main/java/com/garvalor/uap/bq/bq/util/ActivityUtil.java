/*
 * Starts the given activity for a result with request code 11111, copying each key of the JSON
 * object into the Intent as a string extra.
 */
package com.garvalor.uap.bq.bq.util;

import android.app.Activity;
import android.content.Intent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUtil {
	public static void openPage(Activity at, Class<?> cls, org.json.JSONObject c, boolean flag, int flags) {
		Intent i = new Intent();

		//设置Activity传递的数据
		for (Iterator<String> it = c.keys();it.hasNext();) {
			String key = it.next();
			// A key whose value can't be read as a string is logged and skipped; the remaining
			// keys are still copied.
			try {
				i.putExtra(key, c.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		i.setClass(at, cls);
		at.startActivityForResult(i, 11111);

	}
}
