/*
 * Returns the colour string of the default theme entry in the configured theme array, falling back
 * to #63c2c2 when a JSON lookup fails.
 */
package com.garvalor.uap.bq.bq.util;

import com.garvalor.uap.bq.customconfig.AppConfigure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppThemeUtil {
	public static String getAppTheme() {
		String theme = "#63c2c2";
		try {
			JSONArray array = AppConfigure.getThemeArray();
			JSONObject obj = array.getJSONObject(AppConfigure.getDefaultThemeType());
			theme = obj.getString("theme");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return theme;
	}
}
