/*
 * Shares content to Weibo and signs the user in through the Weibo SDK, reporting each outcome as a
 * toast on the held Activity. Sign-in runs from weiboAuth through the SsoHandler and
 * onActivityResult to AuthListener, which stores a valid token through AccessTokenKeeper. Sharing
 * wraps a MusicObject in a WeiboMultiMessage and sends it through mWeiboShareAPI. The Weibo
 * client's reply reaches onResponse once the host activity passes its intent in through
 * onActivityWeakup or onResetActivity. mWeiboShareAPI is created only by ShareText(JSONObject) and
 * shareUrl, so one of them must run before ShareText(String) or either response hook.
 */
package com.garvalor.uap.bq.shares;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.shares.listener.AccessTokenKeeper;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaShare implements IWeiboHandler.Response {
	/**
	 * Host activity: the source of resources and of the intent that carries Weibo's reply, and the
	 * target of every toast.
	 */
	private Activity context = null;
	/**
	 * Written only by AuthListener.onComplete after a sign-in completes.
	 */
	private Oauth2AccessToken mAccessToken;
	/**
	 * Kept after weiboAuth so onActivityResult can hand the SSO result back to it; it is null
	 * until then.
	 */
	private SsoHandler mSsoHandler;
	/**
	 * Replaced with a fresh, registered instance on each ShareText(JSONObject) or shareUrl call.
	 */
	private IWeiboShareAPI mWeiboShareAPI = null;

	public SinaShare(Activity context) {
		this.context = context;
	}

	public void weiboAuth() {
		// create the auth
		WeiboAuth mWeiboAuth = new WeiboAuth(context,
				"YOUR_WEIBO_APP_KEY", "http://www.weibo.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSsoHandler = new SsoHandler(context, mWeiboAuth);

		// Begin auth action (SSO)
		mSsoHandler.authorize(new AuthListener());
	}

	/**
	 * Must be called from the activity's own onActivityResult; before weiboAuth has run, the
	 * result is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO auth call back
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	/**
	 * Lets the SDK read the reply in the activity's current intent and call onResponse on this
	 * object; mWeiboShareAPI must already exist.
	 */
	public void onActivityWeakup() {
		mWeiboShareAPI.handleWeiboResponse(context.getIntent(), this);
	}

	/**
	 * Only a restored activity (non-null state) re-reads its intent for a pending reply; a fresh
	 * start does nothing.
	 */
	public void onResetActivity(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			mWeiboShareAPI.handleWeiboResponse(context.getIntent(), this);
	}

	/**
	 * Auth listener.
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// Get the access token from bundle
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid session still arrives here as a normal completion, so the token is not
			// saved; the toast then adds the bundle's "code" entry when it is present.
			if (mAccessToken.isSessionValid()) {
				// Save the access token.
				AccessTokenKeeper.writeAccessToken(context, mAccessToken);
				Toast.makeText(context, "应用签名正确", Toast.LENGTH_SHORT).show();
			} else {
				// prompt the error code .
				String code = values.getString("code");
				String message = "应用程序签名不正确";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Sends the given text together with the fixed music card from getMusicObj; the transaction id
	 * is the current time in milliseconds.
	 */
	public void ShareText(String str) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息
		TextObject textObject = new TextObject();
		textObject.text = str;
		weiboMessage.textObject = textObject;
		weiboMessage.mediaObject = getMusicObj();
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// Depends on mWeiboShareAPI from an earlier ShareText(JSONObject) or shareUrl call.
		mWeiboShareAPI.sendRequest(request);
	}

	/**
	 * Expects JSON keys "title", "description", "url" and "thumb". A missing key among the first
	 * three skips every field set after it, including the fixed ones, but the request is still
	 * sent below.
	 */
	public void ShareText(JSONObject obj) {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息

		MusicObject muobject = new MusicObject();
		muobject.identify = Utility.generateGUID();
		try {
			muobject.title = obj.getString("title");
			muobject.description = obj.getString("description");
			muobject.actionUrl = obj.getString("url");
			muobject.dataUrl = "www.weibo.com";
			muobject.dataHdUrl = "www.weibo.com";
			muobject.duration = 10;
			muobject.defaultText = "Music 默认文案";
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// 用transaction唯一标识一个请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		try {
			weiboMessage.mediaObject = muobject;
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			// Blocking download of the thumbnail on the calling thread; any failure, from a
			// missing "thumb" key to a network error, drops into the catch below.
			Bitmap bitmap = BitmapFactory.decodeStream(new URL(obj.getString("thumb"))
					.openStream());
			muobject.setThumbImage(bitmap);
			mWeiboShareAPI.sendRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
			// Without the fetched thumbnail the request goes once, with the default one.
			muobject.setThumbImage(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.bqcloudmini));
			mWeiboShareAPI.sendRequest(request);
		}
	}

	/**
	 * Builds the fixed card used by ShareText(String): constant title, description and links, the
	 * launcher icon as thumbnail, and a fresh GUID on each call.
	 */
	private MusicObject getMusicObj() {
		// 创建多媒体（音乐）消息对象
		MusicObject musicObject = new MusicObject();
		// 设置媒体消息唯一标识符
		musicObject.identify = Utility.generateGUID();
		musicObject.title = "微博分享"; // 设置标题
		musicObject.description = "欢迎使用微博"; // 设置描述

		// 设置缩略图
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		musicObject.setThumbImage(bitmap);

		musicObject.actionUrl = "www.weibo.com";
		musicObject.dataUrl = "www.weibo.com";
		musicObject.dataHdUrl = "www.weibo.com";
		musicObject.duration = 10;
		musicObject.defaultText = "Music 默认文案";
		return musicObject;

	}

	/**
	 * Same card as ShareText(JSONObject), but the link comes from AppConfigure and the caller
	 * supplies the thumbnail bitmap, so nothing is downloaded here.
	 */
	public void shareUrl(String title, String description, Bitmap bitmap) {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage(); // 初始化微博的分享消息

		MusicObject muobject = new MusicObject();
		muobject.identify = Utility.generateGUID();
		muobject.title = title;
		muobject.description = description;
		muobject.actionUrl = AppConfigure.getShareUrl();
		muobject.dataUrl = "www.weibo.com";
		muobject.dataHdUrl = "www.weibo.com";
		muobject.duration = 10;
		muobject.defaultText = "Music 默认文案";
		// 用transaction唯一标识一个请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		weiboMessage.mediaObject = muobject;
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		muobject.setThumbImage(bitmap);
		mWeiboShareAPI.sendRequest(request);
	}

	@Override
	public void onResponse(BaseResponse arg0) {
		// 0: success, 1: cancelled, 2: failed
		switch (arg0.errCode) {
		case 0:
			Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(context,
					"分享失败" + "Error Message: " + arg0.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		// Any other error code produces no toast.
		default:
			break;
		}
	}

}
