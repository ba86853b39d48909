/*
 * Bridges JSON messages from page JavaScript to native actions. postMessage switches on the
 * message type and dispatches to handlers for sharing, login, navigation colour, filter, page
 * opening, logout, exit and recording a share URL. The share helpers are created once in the
 * constructor and bound to the hosting Activity. SinaShare also receives the host's lifecycle
 * events through the forwarding methods. Login, navigation and filter messages go to delegates the
 * host sets, and those messages are ignored while the matching delegate is null.
 */
package com.garvalor.uap.bq.bq.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.garvalor.uap.bq.UAPMobileApplication;
import com.garvalor.uap.bq.control.DefineInterface;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.shares.MailShare;
import com.garvalor.uap.bq.shares.MessageShare;
import com.garvalor.uap.bq.shares.QQShares;
import com.garvalor.uap.bq.shares.SinaShare;
import com.garvalor.uap.bq.shares.WeiXinShare;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewEventProxy {

	private Activity context = null;
	private WeiXinShare weiXinShare = null;
	private QQShares qqShare = null;
	private MailShare mailShare = null;
	private SinaShare sinaShare = null;
	private MessageShare messageShare = null;
	/**
	 * Each delegate stays null until its setter is called, and each handler checks for null before
	 * using it.
	 */
	private DefineInterface.JavaScriptLoginDelegate javaScriptLoginDelegate = null;
	private DefineInterface.JavaScriptSetNavigationDelegate javaScriptSetNavigationDelegate = null;
	private DefineInterface.JavaScriptFilterDelegate  javaScriptFilterDelegate = null;

	public WebViewEventProxy(Activity at) {
		context = at;
		weiXinShare = new WeiXinShare(context);
		qqShare = new QQShares(context);
		mailShare = new MailShare(context);
		sinaShare = new SinaShare(context);
		messageShare = new MessageShare(context);
	}

	public DefineInterface.JavaScriptFilterDelegate getJavaScriptFilterDelegate() {
		return javaScriptFilterDelegate;
	}
	
	public void setJavaScriptFilterDelegate(DefineInterface.JavaScriptFilterDelegate javaScriptFilterDelegate) {
		this.javaScriptFilterDelegate = javaScriptFilterDelegate;
	}
	
	public DefineInterface.JavaScriptSetNavigationDelegate getJavaScriptSetNavigationDelegate() {
		return javaScriptSetNavigationDelegate;
	}

	public void setJavaScriptSetNavigationDelegate(DefineInterface.JavaScriptSetNavigationDelegate javaScriptSetNavigationDelegate) {
		this.javaScriptSetNavigationDelegate = javaScriptSetNavigationDelegate;
	}

	public DefineInterface.JavaScriptLoginDelegate getJavaScriptLoginDelegate() {
		return javaScriptLoginDelegate;
	}

	public void setJavaScriptLoginDelegate(DefineInterface.JavaScriptLoginDelegate javaScriptLoginDelegate) {
		this.javaScriptLoginDelegate = javaScriptLoginDelegate;
	}

	/**
	 * The host activity calls these three methods to pass its lifecycle events to SinaShare, the
	 * only helper that receives them.
	 */
	public void onActivityWeakup() {
		sinaShare.onActivityWeakup();
	}

	public void onResetActivity(Bundle savedInstanceState) {
		// A null bundle means there is no saved state, so restoring is skipped.
		if(savedInstanceState!=null) {
			sinaShare.onResetActivity(savedInstanceState);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		sinaShare.onActivityResult(requestCode, resultCode, data);
	}

	@JavascriptInterface
	public void postMessage(String jsobj) {
		try {
			JSONObject Obj = new JSONObject(jsobj);
			String type = Obj.getString("type");
			if ("share".equals(type)) {
				doShareMessage(Obj);
			} else if ("login".equals(type)) {
				doLoginMessage(Obj);
			} else if ("open".equals(type)) {
				doOpenMessage(Obj);
			} else if ("logout".equals(type) && (AppConfigure.getDefaultUrlType() != 0)) {
				doLogOut();
			} else if ("exit".equals(type) && (AppConfigure.getDefaultUrlType() != 0)) {
				UAPMobileApplication.getInstance().exit();
			} else if ("action".equals(type)) {
				doChangeActionMessage(Obj);
			} else if ("othershare".equals(type)) {
				doOtherShare(Obj);
			} else if ("sharePane".equals(type)) {
				isSharePaneOpen(Obj);
			}else if("filter".equals(type)){
				openFilterBtn(Obj);
			}
		} catch (JSONException e) {
			// Catches parse errors and the JSONExceptions thrown out of the share, action and
			// login handlers; all of them are only logged.
			e.printStackTrace();
		}
	}

	private void isSharePaneOpen(JSONObject obj) {
		try {
			// If the key is absent, the stored flag keeps its previous value.
			if (obj.has("isSharePaneOpened")) {
				AppConfigure.setSharePaneOpend(obj.getBoolean("isSharePaneOpened"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void doLogOut() {
		// finish() only schedules the close, so starting the login activity afterward still runs.
		context.finish();
		Intent intent = new Intent("com.garvalor.uap.bq.activity.LoginActivity");
		context.startActivity(intent);
	}

	private void doOpenMessage(JSONObject messageBody) {
		try {
			// Example: a target of "Profile" gives "com.garvalor.uap.bq.activity.ProfileActivity".
			// That name goes in the map under "activityID". UserSettingEntrance is then built by
			// reflection with a (Map, Activity) constructor, and its no-argument
			// satrtEntranceActivity is invoked. Any failure, such as a missing class or method, is
			// caught and logged.
			String userSettingActivity = messageBody.getJSONObject("content").getString("target");
			Map<String, Object> cfg = new HashMap<String, Object>();
			cfg.put("activityID", "com.garvalor.uap.bq.activity." + userSettingActivity + "Activity");
			Class<?> cls = Class.forName("com.garvalor.uap.bq.customconfig.UserSettingEntrance");
			Constructor<?> ct = cls.getConstructor(new Class[] { Map.class, Activity.class });
			Object obj = ct.newInstance(cfg, context);
			Method mtd = cls.getMethod("satrtEntranceActivity", new Class<?>[] {});
			mtd.invoke(obj, new Object[] {});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 记录要分享的URL
	 */
	private void doOtherShare(JSONObject shareObj) {
		try {
			// If "url" is missing, the exception is logged and the stored share URL is left
			// unchanged.
			String url = shareObj.getString("url");
			AppConfigure.setShareUrl(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void doShareMessage(JSONObject messageBody) throws JSONException {
		// Unlike ShareUtil, "target" is required here, and a missing key throws to postMessage.
		// For link shares to qq or wx, a "scence" key also selects the scene.
		JSONObject contentObject = messageBody.getJSONObject("content");
		if (contentObject.has("show")) {
			contentObject.getBoolean("show");
		}
		String sharetype = contentObject.getString("type");
		JSONObject shareContent = contentObject.getJSONObject("content");
		String target = contentObject.getString("target");
		// 文本，图片、音乐、视频、文件、连接。
		if ("link".equals(sharetype)) {
			if ("qq".equals(target)) {
				// For qq, "timeline" goes to ShareQQZone and any other scence value goes to
				// ShareQQ. A missing "scence" key throws.
				if ("timeline".equals((contentObject.getString("scence")))) {
					qqShare.ShareQQZone(shareContent);
				} else {
					qqShare.ShareQQ(shareContent);
				}
			} else if ("wx".equals(target)) {
				// For wx, "session" maps to scene 0 and "timeline" to scene 1; any other value
				// shares nothing.
				if ("session".equals(contentObject.getString("scence"))) {
					// 分享到微信
					weiXinShare.shareLink(context, shareContent, 0);
				} else if ("timeline".equals((contentObject.getString("scence")))) {
					// 分享到朋友圈
					weiXinShare.shareLink(context, shareContent, 1);
				}
			} else if ("sina".equals(target)) {
				sinaShare.ShareText(shareContent);
			} else if ("mail".equals(target)) {
				mailShare.EmailShare(shareContent);
			} else if ("message".equals(target)) {
				messageShare.MessagesShare(shareContent);
			}
		} else if ("text".equals(sharetype)) {
			if ("wx".equals(target)) {
				// 分享到微信
				weiXinShare.shareText(context, shareContent, 0);
			} else if ("timeline".equals(target)) {

				// For text, image, music, file and video, target "timeline" always uses shareLink
				// with scene 1.
				weiXinShare.shareLink(context, shareContent, 1);
			} else if ("qq".equals(target)) {
				qqShare.ShareQQ(shareContent);
			}
		} else if ("image".equals(sharetype)) {
			if ("wx".equals(target)) {
				// 分享到微信
				weiXinShare.shareImage(context, shareContent, 0);
			} else if ("timeline".equals(target)) {
				weiXinShare.shareLink(context, shareContent, 1);
			} else if ("qq".equals(target)) {
				qqShare.ShareQQ(shareContent);
			}
		} else if ("music".equals(sharetype)) {
			if ("wx".equals(target)) {
				// 分享到微信
				weiXinShare.shareMusic(context, shareContent, 0);
			} else if ("timeline".equals(target)) {

				weiXinShare.shareLink(context, shareContent, 1);
			}
		} else if ("file".equals(sharetype)) {
			if ("wx".equals(target)) {
				// 分享到微信
				weiXinShare.shareFile(context, shareContent, 0);
			} else if ("timeline".equals(target)) {
				weiXinShare.shareLink(context, shareContent, 1);
			}
		} else if ("video".equals(sharetype)) {
			if ("wx".equals(target)) {
				// 分享到微信
				weiXinShare.shareVideo(context, shareContent, 0);
			} else if ("timeline".equals(target)) {

				weiXinShare.shareLink(context, shareContent, 1);
			}
		}
	}

	private void openFilterBtn(JSONObject messageBody){
		// The delegate receives the whole message, including "type", not just its content.
		if (javaScriptFilterDelegate != null) {
			javaScriptFilterDelegate.openFilterBtn(messageBody);
		}
	}
	
	private void doChangeActionMessage(JSONObject messageBody) throws JSONException {
		if (javaScriptSetNavigationDelegate != null) {
			// Only the "content" object is passed on.
			JSONObject loginInfo = messageBody.getJSONObject("content");
			javaScriptSetNavigationDelegate.didChangedNavigationBarbgColor(loginInfo);
		}
	}

	private void doLoginMessage(JSONObject messageBody) throws JSONException {
		if (javaScriptLoginDelegate != null) {
			JSONObject loginInfo = messageBody.getJSONObject("content");
			// The keys "error", "url" and "cookie" are all required. An empty error, e.g.
			// {"error":"","url":"u","cookie":"c"}, calls didLoginSuccess("u","c"); a non-empty
			// error calls didLoginFailed with that text.
			String error = loginInfo.getString("error");
			if (TextUtils.isEmpty(error)) {
				javaScriptLoginDelegate.didLoginSuccess(loginInfo.getString("url"), loginInfo.getString("cookie"));
			} else {
				javaScriptLoginDelegate.didLoginFailed(error);
			}
		}
	}
}
