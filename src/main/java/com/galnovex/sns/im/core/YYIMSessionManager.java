/*
 * Login session state for the IM client, kept in YYIMPreferenceConfig under fixed keys and removed
 * together by clearSession. login and loginAnonymously set the anonymous flag on a new thread and
 * then run syncLogin. syncLogin releases the connection when the account changes and reports
 * success early if already authenticated. Otherwise it initialises the connection, chat and roster
 * managers in that order, starts the service, stores the lower-cased account values and connects.
 * A failure broadcasts JUMP_DISCONNECT, stops the service and reports 4001, 4003 or 4002, while
 * logout clears the session and releases the connection on a background thread.
 */
package com.galnovex.sns.im.core;

import android.content.Intent;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.exception.YYIMAuthenException;
import com.galnovex.sns.im.log.YYIMLogger;

import java.util.Locale;

import org.jump.util.StringUtils;

/**
 * 会话管理器
 **/
public class YYIMSessionManager {
	private static final String TAG = "YYIMSessionManager";
	private static YYIMSessionManager instance;

	private YYIMSessionManager() {

	}

	public static synchronized YYIMSessionManager getInstance() {
		// Created lazily on first call; the synchronized method stops two threads from each
		// building an instance.
		if (instance == null) {
			instance = new YYIMSessionManager();
		}
		return instance;
	}

	/** 获取当前用户帐号**/
	public String getAccount() {
		return YYIMPreferenceConfig.getInstance().getString(
				"ACCOUNT", "");
	}

	/** 获取当前全帐号**/
	public String getFullAccount() {
		return YYIMPreferenceConfig.getInstance().getString(
				"FULL_ACCOUNT", "");
	}

	/** 获取当前用户ID**/
	public String getUserId() {
		String userId = YYIMPreferenceConfig.getInstance().getString(
				"USER_ID", "");
		// When no id is stored but a connection exists, the bare name of the connection's user is
		// used and saved, so later calls read it from preferences.
		if (TextUtils.isEmpty(userId) && JUMPManager.getInstance().getConnection() != null) {
			userId = StringUtils.parseBareName(JUMPManager.getInstance().getConnection().getUser());
			setUserId(userId);
		}
		// Never null: lower-cased with the default locale, or empty when neither source has an id.
		return TextUtils.isEmpty(userId) ? "" : userId.toLowerCase(Locale.getDefault());
	}

	/** 存储当前用户Id**/
	public void setUserId(String userId) {
		// Null or empty ids are ignored, so this call never blanks a stored id.
		if (!TextUtils.isEmpty(userId)) {
			YYIMPreferenceConfig.getInstance().setString("USER_ID",
					userId.toLowerCase(Locale.getDefault()));
		}
	}

	/** 获取当前用户授权**/
	public String getToken() {
		String token = null;
		try {
			String tokenOld = YYIMPreferenceConfig.getInstance().getString(
					"TOKEN", "");
			String expiration = YYIMPreferenceConfig.getInstance().getString(
					"EXPIRATION", "");

			// The token is fetched from the token provider on every call and cached in preferences
			// with its expiration; any exception makes the result null.
			token = YYIMProviderHandler.getInstance().getTokenProvider().getToken();
			YYIMPreferenceConfig.getInstance().setString("TOKEN",token);
			expiration = YYIMProviderHandler.getInstance().getTokenProvider().getExpiration();
			YYIMPreferenceConfig.getInstance().setString("EXPIRATION", expiration);

		} catch (Exception e) {
			YYIMLogger.e(TAG, e);
			token = null;
		}
		return token;
	}

	/** 获取当前用户是否匿名登录**/
	public boolean isAnonymous() {
		return YYIMPreferenceConfig.getInstance().getBoolean(
				"IS_ANONYMOUS_LOGIN", false);
	}

	void setAnonymous(boolean anonymous) {
		YYIMPreferenceConfig.getInstance().setBoolean(
				"IS_ANONYMOUS_LOGIN", anonymous);
	}

	/** 存储当前用户帐号**/
	void setAccount(String account) {
		// account must not be null, or toLowerCase throws.
		YYIMPreferenceConfig.getInstance().setString("ACCOUNT",
				account.toLowerCase(Locale.getDefault()));
	}

	/** 存储当前全帐号**/
	void setFullAccount(String fullAccount) {
		YYIMPreferenceConfig.getInstance().setString(
				"FULL_ACCOUNT",
				fullAccount.toLowerCase(Locale.getDefault()));
	}

	/** 清除会话缓存**/
	public void clearSession() {
		YYIMPreferenceConfig.getInstance().remove("ACCOUNT");
		YYIMPreferenceConfig.getInstance().remove("USER_ID");
		YYIMPreferenceConfig.getInstance().remove("FULL_ACCOUNT");
		YYIMPreferenceConfig.getInstance().remove("TOKEN");
		YYIMPreferenceConfig.getInstance().remove("EXPIRATION");
		YYIMPreferenceConfig.getInstance().remove(
				"IS_ANONYMOUS_LOGIN");
		// Also removes IS_EVER_LOGIN_SUCCESS, which no other method here reads or writes.
		YYIMPreferenceConfig.getInstance().remove("IS_EVER_LOGIN_SUCCESS");
	}

	/**
	 * 异步登录YYIM服务器
	 * @param account 登录帐号
	 * @param ymCallBack 登录回调
	 */
	synchronized void login(final String account, final boolean combine, final YYIMCallBack ymCallBack) {
		YYIMLogger.d(TAG, "session manager login!" + Thread.currentThread().getId());
		// login returns as soon as the thread starts; syncLogin takes this object's lock again for
		// the actual work, so concurrent logins run one at a time.
		new Thread() {
			@Override
			public void run() {
				setAnonymous(false);
				syncLogin(account, combine, ymCallBack);
			}
		}.start();
	}

	/**
	 * 异步匿名登录YYIM服务器
	 * @param ymCallBack 登录回调
	 */
	synchronized void loginAnonymously(	final boolean combine,	final YYIMCallBack ymCallBack) {
		YYIMLogger.d(TAG, "session manager login!" + Thread.currentThread().getId());
		new Thread() {
			@Override
			public void run() {
				setAnonymous(true);
				// The account passed is empty, so the stored account becomes empty, while
				// setUserId ignores the empty value.
				syncLogin("", combine, ymCallBack);
			}
		}.start();
	}

	/**
	 * 同步登录
	 * @param account 登录帐号
	 * @param ymCallBack 登录回调
	 */
	private synchronized void syncLogin(String account, boolean combine, YYIMCallBack ymCallBack) {
		YYIMLogger.d(TAG, "session sync login!" + Thread.currentThread().getId());
		//不同用户重新初始化
		boolean isSameVoucher = getAccount().equals(account);
		if (!isSameVoucher && JUMPManager.isInited()) {
			JUMPManager.getInstance().release();
		}
		//不重复登录
		if (isAuthenticated()) {
			// An already authenticated connection reports success without reconnecting.
			YYIMLogger.d(TAG, "this account is authenticated!success!");
			//已经验证, 直接返回成功
			if (ymCallBack != null) {
				ymCallBack.onSuccess(null);
			}
			return;
		}
		try {
			//同步登录
			String fullAccount = YYIMChatManager.getInstance().getYmSettings().getFullAccount(account);
			YYIMLogger.d(TAG, "session sync login, full account: " + fullAccount+ "!" + Thread.currentThread().getId());
			//初始化XMPP连接器
			initXMPPConnection(fullAccount);
			//启动YYIM服务
			YYIMChatManager.getInstance().doStartService();
			//存储帐号并连接
			setUserId(account.toLowerCase(Locale.getDefault()));
			setAccount(account.toLowerCase(Locale.getDefault()));
			setFullAccount(fullAccount.toLowerCase(Locale.getDefault()));
			// Connecting comes last, after the ids are stored, so a failure here still leaves the
			// new account values in preferences.
			JUMPManager.getInstance().connectSync(combine);
			YYIMLogger.d(TAG, "session sync login, over!");

		} catch (Exception e) {
			// On any failure the app is told of the disconnect, and the service started above is
			// stopped before the error is mapped.
			YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent("JUMP_DISCONNECT"));
			YYIMLogger.e(TAG, e);
			YYIMChatManager.getInstance().doStopService();
			if (e instanceof YYIMAuthenException) {
				if (ymCallBack != null) {
					ymCallBack.onError(4001, e.getMessage());
				}
				return;
			}
			// Auth exceptions give 4001, a message containing "token error" gives 4003, and
			// anything else gives 4002; the first match wins.
			if (e.getMessage() != null && e.getMessage().contains("token error")) {
				if (ymCallBack != null) {
					ymCallBack.onError(4003, e.toString());
				}
				return;
			}
			if (ymCallBack != null) {
				ymCallBack.onError(4002, e.toString());
			}
			return;
		}

		if (ymCallBack != null) {
			ymCallBack.onSuccess(null);
		}
	}

	/**
	 * 初始化XMPP连接器
	 * @param account 登录帐号
	 */
	private void initXMPPConnection(String account) {

		// 初始化SDK
		JUMPManager.getInstance().init(account);

		// 初始化聊天管理类(监听消息)
		YYIMChatManager.getInstance().init();

		// 创建JUMP联系人管理器
		YYIMRosterManager.getInstance().init();

	}

	/**
	 * 登出YYIM服务器
	 */
	void logout() {
		// Runs on a new thread, so logout returns before the session is cleared or the connection
		// released.
		Thread thread=new Thread(){
			@Override
			public void run() {
				//清除会话缓存
				clearSession();
				//销毁xmpp连接
				JUMPManager.getInstance().release();
			}
		};
		thread.start();
	}

	/**
	 * 是否登录成功
	 */
	private boolean isAuthenticated() {
		return JUMPManager.getInstance().isAuthenticated();
	}
}
