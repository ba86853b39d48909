/*
 * Turns share data into WeChat SendMessageToWX requests for webpage links, plain text, images,
 * music, video and files, built from a JSON object or from direct arguments. The constructor
 * creates and registers wxApi once. Each share method fills a WXMediaMessage, usually downloads
 * the "thumb" image and scales it to a 50×50 thumbnail, then hands the message to WXSendRep or
 * builds the request itself. Across the methods, flag 0 targets a chat session and any other value
 * the timeline. Failures are printed and swallowed, so callers get no result and at most the
 * install-check toast.
 */
package com.garvalor.uap.bq.shares;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXFileObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinShare {
	/**
	 * Created and registered in the constructor; every send goes through it.
	 */
	private IWXAPI wxApi;
	/**
	 * Used only by shareUrl, which takes no context argument; the other methods show toasts and
	 * load resources with the context they are passed.
	 */
	private Context context;

	public WeiXinShare(Context context) {
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WEIXIN_APP_ID",
				false);
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		this.context = context;
	}

	/**
	 * Shares the launcher icon as an image with the given title and a fixed description; the
	 * webpage object passed to the message constructor is replaced by the image object before
	 * sending.
	 */
	public void wechatShare(int flag, Context context, String title) {
		try{
			// The check only shows a toast; the method carries on and still sends the request.
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_LONG).show();
			}
			WXWebpageObject webpage = new WXWebpageObject();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = "微信";
			Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.ic_launcher);
			WXImageObject imgObj = new WXImageObject(thumb);
			msg.mediaObject = imgObj;
			// The 50×50 copy is made before the original is recycled, because a recycled bitmap
			// can no longer be scaled.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
			thumb.recycle();
			msg.setThumbImage(thumbBmp);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);
		}catch(Exception ex){ex.printStackTrace();}
	}

	/**
	 * Dispatches on type: "link", "video", "text", "image", "music" or "file". The ifs are
	 * independent, but the strings are distinct, so at most one branch runs and sends one request;
	 * an unknown or null type sends nothing.
	 */
	public void wechatShare(int flag, Context context, String title,
			JSONObject obj, String type) {
		try {
			if (!wxApi.isWXAppInstalled()) {
				Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_LONG).show();
			}
			// Every branch except "text" downloads "thumb" before sending, so a missing key, a bad
			// URL, a network error or an image that does not decode ends in the catch-all below
			// with no request sent.
			if ("link".equals(type)) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = obj.getString("url");
				WXMediaMessage msg = new WXMediaMessage(webpage);

				msg.title = obj.getString("title");
				msg.description = obj.getString("description");

				URL imgUrl = new URL(obj.getString("thumb"));
				Bitmap thumb = BitmapFactory
						.decodeStream(imgUrl.openStream());
				Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
				thumb.recycle();
				msg.setThumbImage(thumbBmp);
				
				WXSendRep(flag, msg);
			}
			if ("video".equals(type)) {
				// The message starts as a webpage card, but mediaObject is swapped for the video
				// object below; "url" becomes the video link.
				WXWebpageObject webpage = new WXWebpageObject();
				WXMediaMessage msg = new WXMediaMessage(webpage);

				WXVideoObject video = new WXVideoObject();
				video.videoUrl = obj.getString("url");
				msg.title = obj.getString("title");
				msg.description = obj.getString("description");
				msg.mediaObject = video;
				
				URL imgUrl = new URL(obj.getString("thumb"));
				Bitmap thumb = BitmapFactory
						.decodeStream(imgUrl.openStream());
				Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
				thumb.recycle();
				msg.setThumbImage(thumbBmp);
				
				WXSendRep(flag, msg);
			}
			// The only branch with no network access: "title" fills both the text body and the
			// description.
			if ("text".equals(type)) {
				WXMediaMessage msg = new WXMediaMessage();
				WXTextObject text = new WXTextObject();
				text.text = obj.getString("title");

				msg.mediaObject = text;
				msg.description = obj.getString("title");
				
				WXSendRep(flag, msg);
			}
			if ("image".equals(type)) {
				WXWebpageObject webpage = new WXWebpageObject();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = obj.getString("title");
				msg.description =obj.getString("description");

				URL imgUrl = new URL(obj.getString("thumb"));
				Bitmap thumb = BitmapFactory
						.decodeStream(imgUrl.openStream());
				// The full downloaded bitmap becomes the image payload and a scaled copy becomes
				// the thumbnail.
				WXImageObject imgObj = new WXImageObject(thumb);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
				thumb.recycle();
				msg.setThumbImage(thumbBmp);
				msg.mediaObject = imgObj;
			
				WXSendRep(flag, msg);
			}
			if ("music".equals(type)) {
				WXWebpageObject webpage = new WXWebpageObject();
				WXMediaMessage msg = new WXMediaMessage(webpage);

				msg.title = obj.getString("title");
				msg.description = obj.getString("description");
				URL imgUrl = new URL(obj.getString("thumb"));
				Bitmap thumb = BitmapFactory
						.decodeStream(imgUrl.openStream());
				Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
				thumb.recycle();
				msg.setThumbImage(thumbBmp);

				// "url" is the music link; this object overrides the webpage object given to the
				// message constructor.
				WXMusicObject musicObj = new WXMusicObject();
				musicObj.musicUrl = obj.getString("url");
				msg.mediaObject = musicObj;
				
				WXSendRep(flag, msg);
			}
			if ("file".equals(type)) {
				WXWebpageObject webpage = new WXWebpageObject();
				WXMediaMessage msg = new WXMediaMessage(webpage);

				msg.title = obj.getString("title");
				msg.description = obj.getString("description");

				URL imgUrl = new URL(obj.getString("thumb"));
				Bitmap thumb = BitmapFactory
						.decodeStream(imgUrl.openStream());
				Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
				thumb.recycle();
				msg.setThumbImage(thumbBmp);
				
				WXFileObject fileObj = new WXFileObject();
				// "url" is stored as a file path, not fetched.
				fileObj.filePath = obj.getString("url");
				msg.mediaObject = fileObj;
			
				WXSendRep(flag, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same payload as the "link" branch of wechatShare: "url" is the page, and a request goes out
	 * only if all four keys are present and the thumbnail downloads and decodes.
	 */
	public void shareLink(Context context, JSONObject obj, int flag) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_LONG).show();
		}
		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		Bitmap thumb;
		try {
			webpage.webpageUrl = obj.getString("url");
			msg.title = obj.getString("title");
			msg.description = obj.getString("description");

			URL imgUrl = new URL(obj.getString("thumb"));
			thumb = BitmapFactory.decodeStream(imgUrl.openStream());
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
			thumb.recycle();
			msg.setThumbImage(thumbBmp);
			WXSendRep(flag, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only checked exceptions are caught here; a thumbnail that does not decode counts as an I/O
	 * failure.
	 */
	public void shareVideo(Context context, JSONObject obj, int flag) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_LONG).show();
		}
		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		Bitmap thumb;
		WXVideoObject video = new WXVideoObject();
		try {
			video.videoUrl = obj.getString("url");

			msg.title = obj.getString("title");
			msg.description = obj.getString("description");
			msg.mediaObject = video;

			URL imgUrl = new URL(obj.getString("thumb"));
			thumb = BitmapFactory.decodeStream(imgUrl.openStream());
			// Without this, a null bitmap would reach createScaledBitmap and fail outside the
			// checked catches below.
			if (thumb == null) throw new IOException("thumb is not an image: " + imgUrl);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
			thumb.recycle();
			msg.setThumbImage(thumbBmp);

			WXSendRep(flag, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs only a "title" key; nothing is downloaded, so a missing key is the only failure path.
	 */
	public void shareText(Context context, JSONObject obj, int flag) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_LONG).show();
		}
		WXMediaMessage msg = new WXMediaMessage();
		WXTextObject text = new WXTextObject();
		try {
			text.text = obj.getString("title");

			msg.mediaObject = text;
			msg.description = obj.getString("title");
			WXSendRep(flag, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same payload as the "image" branch of wechatShare, but it catches only checked exceptions
	 * and turns an image that does not decode into an IOException.
	 */
	public void shareImage(Context context, JSONObject obj, int flag) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_LONG).show();
		}

		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage(webpage);

		try {
			msg.title = obj.getString("title");
			msg.description = obj.getString("description");

			URL imgUrl = new URL(obj.getString("thumb"));
			Bitmap thumb = BitmapFactory.decodeStream(imgUrl.openStream());
			if (thumb == null) throw new IOException("thumb is not an image: " + imgUrl);
			WXImageObject imgObj = new WXImageObject(thumb);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
			thumb.recycle();
			msg.setThumbImage(thumbBmp);
			msg.mediaObject = imgObj;
			
			WXSendRep(flag, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses "url" as the music link and "thumb" for the thumbnail; the webpage object is replaced
	 * by the music object before sending.
	 */
	public void shareMusic(Context context, JSONObject obj, int flag) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_LONG).show();
		}
		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		try {
			msg.title = obj.getString("title");
			msg.description = obj.getString("description");

			URL imgUrl = new URL(obj.getString("thumb"));
			Bitmap thumb = BitmapFactory.decodeStream(imgUrl.openStream());
			if (thumb == null) throw new IOException("thumb is not an image: " + imgUrl);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
			thumb.recycle();
			msg.setThumbImage(thumbBmp);

			WXMusicObject musicObj = new WXMusicObject();
			musicObj.musicUrl = obj.getString("url");

			msg.mediaObject = musicObj;
			WXSendRep(flag, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * "url" becomes the file path, but the thumbnail is still downloaded first, so an unreachable
	 * "thumb" stops the share.
	 */
	public void shareFile(Context context, JSONObject obj, int flag) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_LONG).show();
		}

		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage(webpage);

		try {
			msg.title = obj.getString("title");
			msg.description = obj.getString("description");

			URL imgUrl = new URL(obj.getString("thumb"));
			Bitmap thumb = BitmapFactory.decodeStream(imgUrl.openStream());
			if (thumb == null) throw new IOException("thumb is not an image: " + imgUrl);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
			thumb.recycle();
			msg.setThumbImage(thumbBmp);

			WXFileObject fileObj = new WXFileObject();
			fileObj.filePath = obj.getString("url");
			msg.mediaObject = fileObj;

			WXSendRep(flag, msg);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps msg in a request keyed by the current time in milliseconds; because only 0 is tested,
	 * flag 1 and flag -1 both go to the timeline.
	 */
	private void WXSendRep(int flag, WXMediaMessage msg) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);		
	}

	/**
	 * Takes ownership of bitmap: it is recycled once the 50×50 copy exists, so the caller must not
	 * draw it afterwards.
	 */
	public void shareUrl(int flag, String title, String description,
			Bitmap bitmap) {
		if (!wxApi.isWXAppInstalled()) {
			Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_LONG).show();
		}
		WXWebpageObject webpage = new WXWebpageObject();
		WXMediaMessage msg = new WXMediaMessage(webpage);

		// When AppConfigure returns the literal text "null", webpageUrl stays unset instead of
		// holding that text.
		if (!"null".equals(AppConfigure.getShareUrl()))
			webpage.webpageUrl = AppConfigure.getShareUrl();
		msg.title = title;
		msg.description = description;

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
		bitmap.recycle();
		
		msg.setThumbImage(thumbBmp);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);

	}
	/**
	 * Joins an optional prefix and the current time: "img" at time 123 ms gives "img123", and a
	 * null type gives just "123".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
}
