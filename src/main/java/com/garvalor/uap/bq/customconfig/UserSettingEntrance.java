package com.garvalor.uap.bq.customconfig;

import android.app.Activity;
import android.content.Intent;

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
		
		String activityId = (String) this.cfg.get("activityID");
		Intent intent = new Intent(activityId);
		context.startActivity(intent);
	}
}
