/*
 * Launches a settings screen whose intent action comes from the "activityID" entry of a config
 * map, and adds the current user info when the launching activity is a WKFrameWebViewAcivity.
 */
package com.garvalor.uap.bq.customconfig;

import android.app.Activity;
import android.content.Intent;

import com.garvalor.uap.bq.activity.WKFrameWebViewAcivity;

import java.util.Map;

/**
 * 用于启动设置入口的activity
 *
 */
public class UserSettingEntrance {
	
	
	private Activity context;
	
    private Map<String, Object> cfg;
	
	public UserSettingEntrance (Map<String, Object> cfg, Activity con) {
		this.cfg = cfg;
		this.context = con;
	}
	
	public void satrtEntranceActivity() {
		
		// The value is used as an intent action, not a class name, so the target screen must
		// declare a matching intent filter.
		String activityId = (String) this.cfg.get("activityID");
		Intent intent = new Intent(activityId);
		if (context instanceof WKFrameWebViewAcivity) {
			// the settings screens read the signed-in user from this extra
			intent.putExtra("userInfo", ((WKFrameWebViewAcivity) context).getUserInfo());
		}
		context.startActivity(intent);
	}
}
