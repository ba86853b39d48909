/*
 * Handles the result of a Weibo authorization: a valid parsed token is saved through
 * AccessTokenKeeper and a success toast is shown; otherwise a failure toast is shown, with the
 * returned code appended when one is present. Cancel does nothing and exceptions show a generic
 * toast.
 */
package com.garvalor.uap.bq.shares.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SinaAuthListener implements WeiboAuthListener {

	private Context context;

	public SinaAuthListener(Context context) {
		this.context = context;
	}

	@Override
	public void onComplete(Bundle values) {
		// 从 Bundle 中解析 Token
		Oauth2AccessToken maccessToken = Oauth2AccessToken
				.parseAccessToken(values);
		if (maccessToken.isSessionValid()) {
			// 保存 Token
			AccessTokenKeeper.writeAccessToken(context, maccessToken);
			Toast.makeText(context, "微博授权成功", Toast.LENGTH_LONG).show();
		} else {
			// Invalid token: if the bundle carries a non-empty code, it is added to the message
			// shown.
			String code = values.getString("code");
			String message = "微博授权失败";
			if (!TextUtils.isEmpty(code)) {
				message = message + "\nObtained the code: " + code;
			}
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onWeiboException(WeiboException arg0) {
		Toast.makeText(context, "微博异常", Toast.LENGTH_LONG).show();
	}
}
