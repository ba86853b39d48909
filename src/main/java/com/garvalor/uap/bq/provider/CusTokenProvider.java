/*
 * Supplies the IM library with the login token read from AppConfigure on each call, and reports no
 * expiration time by returning null.
 */
package com.garvalor.uap.bq.provider;

import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.galnovex.sns.im.provider.ITokenProvider;

/**
 * IM token提供
 */
public class CusTokenProvider extends ITokenProvider {
	private String token;
	private Object object = new Object();

	/**
	 * 该函数是指获取token 失效时间
	 */
	@Override
	public String getExpiration() {
		return null;
	}

	/**
	 * 该函数的返回值为登陆认证需要的token
	 */
	@Override
	public String getToken() {
		return AppConfigure.getImToken();
	}

}
