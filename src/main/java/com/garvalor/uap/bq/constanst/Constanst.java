package com.garvalor.uap.bq.constanst;

/**
 * 应用常量: the SharedPreferences file and the keys kept in it, and the third-party login values.
 */
public final class Constanst {
	// 用户配置的首选项文件名; AppConfigure keeps its whole JSON in this file under "app-context"
	public static final String USER_CONFIG = "app-user-config";
	// 登录用户名及密码
	public static final String APP_CONTEXT_USER = "app-context-user";
	/**
	 * Kept in the USER_CONFIG preferences file, next to APP_CONTEXT_USER.
	 */
	public static final String APP_CONTEXT_PASSWORD = "app-context-password";
	// 自动登录, stored as "true"/"false"
	public static final String AUTO_LOGIN = "app-context-autologin";
	// 服务器名称及地址
	public static final String APP_CONTEXT_SERVICE_LIST_NAME = "app-context-service-list-name";
	public static final String APP_CONTEXT_SERVICE_LIST_URL = "app-context-service-list-url";
	// 默认服务器地址
	public static final String APP_CONTEXT_DEFAULTURL = "app-context-default-url";
	// QQ登录的应用ID (placeholder: the real id is issued by the QQ open platform)
	public static final String APP_QQ_LOGIN_APPID = "YOUR_QQ_APP_ID";
	// 第三方登录的code类型 (placeholder: the value is defined by the server)
	public static final String APP_THIRD_LOGINCODE = "YOUR_THIRD_LOGIN_CODE_TYPE";

	/**
	 * Only static constants live here; no instances are made.
	 */
	private Constanst() {
	}
}
