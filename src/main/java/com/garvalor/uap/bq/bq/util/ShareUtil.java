/*
 * Gives page JavaScript a postMessage bridge that parses a JSON message and, for type "share",
 * routes the nested content to a share helper class. The route is chosen first by content.type
 * (link, text, image, music, file or video) and then by content.target. A pair with no matching
 * branch does nothing. Each call builds new helper instances bound to the stored Activity.
 */
package com.garvalor.uap.bq.bq.util;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.garvalor.uap.bq.shares.MailShare;
import com.garvalor.uap.bq.shares.MessageShare;
import com.garvalor.uap.bq.shares.QQShares;
import com.garvalor.uap.bq.shares.SinaShare;
import com.garvalor.uap.bq.shares.WeiXinShare;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtil {
	private Activity context;
	private View view;

	public ShareUtil(Activity at, IWeiboShareAPI mWeiboShareAPI, android.view.View view) {
		context = at;
		this.view = view;
	}

	/**
	 * When this object is registered with a WebView, page script can call the method, and it runs
	 * on a WebView background thread rather than the UI thread.
	 */
	@JavascriptInterface
	public void postMessage(String jsobj) {
		try {
			JSONObject Obj = new JSONObject(jsobj);
			String type = Obj.getString("type");
			if ("share".equals(type)) {
				// With no "target" key the value stays empty, so it matches no branch and the
				// message is dropped without error.
				String target = "";
				JSONObject contentObject = Obj.getJSONObject("content");
				WeiXinShare weiXinShare = new WeiXinShare(context);
				QQShares qqShare = new QQShares(context);
				MailShare mailShare = new MailShare(context);
				SinaShare sinaShare = new SinaShare(context);
				MessageShare messageShare = new MessageShare(context);
				if (contentObject.has("target")) {
					target = contentObject.getString("target");
				}
				if (contentObject.has("show")) {
					contentObject.getBoolean("show");
				}

				// Both "type" and "content" are required inside content; if either is missing,
				// getString or getJSONObject throws, and the catch below only logs it.
				String sharetype = contentObject.getString("type");
				JSONObject shareContent = contentObject.getJSONObject("content");

				//文本，图片、音乐、视频、文件、连接。
				if ("link".equals(sharetype)) {
					// Example:
					// {"type":"share","content":{"type":"link","target":"qq","content":{...}}}
					// passes the innermost object to ShareQQ.
					if ("qq".equals(target)) {
						qqShare.ShareQQ(shareContent);
					} else if ("timeline".equals(target)) {
						qqShare.ShareQQZone(shareContent);
					} else if ("wx".equals(target)) {
						//分享到微信
						weiXinShare.shareLink(context, shareContent, 0);
					} else if ("timeline".equals(target)) {
						weiXinShare.shareLink(context, shareContent, 1);
					} else if ("sina".equals(target)) {
						sinaShare.ShareText(shareContent);
					} else if ("mail".equals(target)) {
						mailShare.EmailShare(shareContent);
					} else if ("message".equals(target)) {
						messageShare.MessagesShare(shareContent);
					}
				} else if ("text".equals(sharetype)) {
					if ("wx".equals(target)) {
						//分享到微信
						weiXinShare.shareText(context, shareContent, 0);
					} else if ("timeline".equals(target)) {
						// For every type except link, target "timeline" goes through shareLink
						// with scene 1, whatever the content type.
						weiXinShare.shareLink(context, shareContent, 1);
					} else if ("qq".equals(target)) {
						qqShare.ShareQQ(shareContent);
					}
				} else if ("image".equals(sharetype)) {
					if ("wx".equals(target)) {
						//分享到微信
						weiXinShare.shareImage(context, shareContent, 0);
					} else if ("timeline".equals(target)) {
						weiXinShare.shareLink(context, shareContent, 1);
					} else if ("qq".equals(target)) {
						qqShare.ShareQQ(shareContent);
					}
				} else if ("music".equals(sharetype)) {
					if ("wx".equals(target)) {
						//分享到微信
						weiXinShare.shareMusic(context, shareContent, 0);
					} else if ("timeline".equals(target)) {
						weiXinShare.shareLink(context, shareContent, 1);
					}
				} else if ("file".equals(sharetype)) {
					if ("wx".equals(target)) {
						//分享到微信
						weiXinShare.shareFile(context, shareContent, 0);
					} else if ("timeline".equals(target)) {
						weiXinShare.shareLink(context, shareContent, 1);
					}
				} else if ("video".equals(sharetype)) {
					if ("wx".equals(target)) {
						//分享到微信
						weiXinShare.shareVideo(context, shareContent, 0);
					} else if ("timeline".equals(target)) {
						weiXinShare.shareLink(context, shareContent, 1);
					}
				}

			}

		} catch (JSONException e) {
			// Malformed JSON and missing required keys are only logged; nothing is reported back
			// to the page.
			e.printStackTrace();
		}
	}
}
