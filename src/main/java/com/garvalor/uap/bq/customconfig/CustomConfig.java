/*
 * Wraps one private SharedPreferences file, named by Constanst.USER_CONFIG, as a string key-value
 * store and builds typed helpers on top of it. Every getter goes through loadUserConfig, which
 * turns a missing key into an empty string. Every setter goes through saveUserConfig, which writes
 * with commit. The helpers only choose the key, and values stay strings, so flags such as
 * auto-login are compared as text. It also returns a fixed list of three default servers and a
 * default service URL without touching storage.
 */
package com.garvalor.uap.bq.customconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garvalor.uap.bq.constanst.Constanst;
import com.garvalor.uap.bq.entry.ServerItem;

import java.util.ArrayList;
import java.util.List;

public class CustomConfig {

	private Context context = null;

	public CustomConfig(Context con) {
		context = con;
	}

	/**
	 * 加载用户配置
	 * 
	 * @param key
	 * @return
	 */
	public String loadUserConfig(String key) {
		SharedPreferences sp = context
				.getSharedPreferences(Constanst.USER_CONFIG,
						Context.MODE_PRIVATE);
		// A key that was never saved reads as "" rather than null, and isFirstRun relies on this
		// to detect the first launch.
		String value = sp.getString(key, "");
		return value;
	}

	/**
	 * 保存用户配置
	 * 
	 * @param key
	 * @param value
	 */
	public void saveUserConfig(String key, String value) {
		SharedPreferences sp = context
				.getSharedPreferences(Constanst.USER_CONFIG,
						Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		// commit writes before returning, so a load made right after a save sees the new value.
		ed.commit();
	}

	/**
	 * 保存用户的用户名
	 * 
	 * @param user
	 */
	public void saveUserName(String user) {
		this.saveUserConfig(Constanst.APP_CONTEXT_USER, user);
	}

	/**
	 * 保存用户的密码
	 * 
	 * @param pass
	 */
	public void saveUserPass(String pass) {
		this.saveUserConfig(Constanst.APP_CONTEXT_PASSWORD, pass);
	}

	/**
	 * 获得当前登录用户名
	 * 
	 * @return
	 */
	public String getUserName() {
		return this.loadUserConfig(Constanst.APP_CONTEXT_USER);
	}

	/**
	 * 获得用户登录密码
	 * 
	 * @return
	 */
	public String getUserPass() {
		return this.loadUserConfig(Constanst.APP_CONTEXT_PASSWORD);
	}

	/**
	 * 判断是否用户设置自动登录
	 * 
	 * @return
	 */
	public boolean isAutoLogin() {
		// Only the exact string "true" counts; an unset key ("") or any other text such as "TRUE"
		// or "1" gives false.
		if (this.loadUserConfig(Constanst.AUTO_LOGIN).equals("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 用户设置自动登录
	 * 
	 * @param login
	 */
	public void saveAutoLogin(String login) {
		this.saveUserConfig(Constanst.AUTO_LOGIN, login);
	}

	/**
	 * 保存用户选择的服务器名称
	 * 
	 * @param name
	 */
	public void saveServerName(String name) {
		this.saveUserConfig(Constanst.APP_CONTEXT_SERVICE_LIST_NAME, name);
	}

	/**
	 * 获得用户选择的服务器名称
	 * 
	 * @return
	 */
	public String getServerName() {
		return this.loadUserConfig(Constanst.APP_CONTEXT_SERVICE_LIST_NAME);
	}

	/**
	 * 保存用户选择的服务器地址
	 * 
	 * @param address
	 */
	public void saveServerAddress(String address) {
		this.saveUserConfig(Constanst.APP_CONTEXT_SERVICE_LIST_URL, address);
	}

	/**
	 * 获得用户选择的服务器地址
	 * 
	 * @return
	 */
	public String getServerAddress() {
		return this.loadUserConfig(Constanst.APP_CONTEXT_SERVICE_LIST_URL);
	}

	/**
	 * 获取默认的serverlist
	 * 
	 * @return
	 */
	public List<ServerItem> loadDefault() {

		List<ServerItem> defaultSer = new ArrayList<ServerItem>();

		ServerItem developServer = new ServerItem();
		developServer.setServerName("BQCloud服务-阿里开发");
		developServer.setServerAddress("http://203.0.113.10:8080/bqcloud/app/portal/login/html/LoginPhone.html");
		// Only this first entry calls setUser(true); the other two keep the field's default of
		// false.
		developServer.setUser(true);
		defaultSer.add(developServer);

		ServerItem releaseServer = new ServerItem();
		releaseServer.setServerName("BQCloud服务-阿里正式");
		releaseServer.setServerAddress("http://203.0.113.11:8080/bqcloud/app/portal/login/html/LoginPhone.html");
		defaultSer.add(releaseServer);

		ServerItem intranetServer = new ServerItem();
		intranetServer.setServerName("BQCloud服务-内网");
		intranetServer.setServerAddress("http://203.0.113.12:8080/bqcloud/app/portal/login/html/LoginPhone.html");
		defaultSer.add(intranetServer);
		return defaultSer;
	}
	
	/**
	 * 获取BQC服务的默认地址
	 * @return
	 */
	public String getDefaultServiceUrl () {
		// This is the same address as the second default server in loadDefault, so changing one
		// without the other makes them disagree.
		return "http://203.0.113.11:8080/bqcloud/app/portal/login/html/LoginPhone.html";
	}
	
	/**
	 * 存储默认的服务
	 */
	public void saveDefaultServiceUrl (String url) {
		this.saveUserConfig(Constanst.APP_CONTEXT_DEFAULTURL, url);
	}

	
	/**
	 * 是否是第一次启动
	 * @return
	 */
	public boolean isFirstRun() {
		// The flag is written during the first call itself, so only that call returns true; any
		// later call, even in the same run, returns false.
		String temp = this.loadUserConfig("is_first");
		boolean flag = false;
		if(temp.equals("")) {
			Log.e("debug", "是第一次运行  ");
			this.saveUserConfig("is_first", "false");
			flag = true;
		}
		else {
			Log.e("debug", "不是第一次运行  ");
			flag = false;
		}
		return flag;
	}
}
