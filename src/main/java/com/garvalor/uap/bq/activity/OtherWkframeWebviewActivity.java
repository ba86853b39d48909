/*
 * Hosts a WKFrameWebView that shows the page given in the "page-parameter-url" intent extra. That
 * extra is either a plain URL or a JSON object carrying the home URL, title-bar colours, title,
 * description, thumbnail and user info. The parsed JSON is kept in pageParameterObject, which the
 * title, description and thumbnail getters read for the QQ, QQ Zone, WeChat and Weibo shares
 * picked from a popup. Popup clicks go through the same onclick listener as the user button. Pages
 * reach the activity through WebViewEventProxy, which calls didChangedNavigationBarbgColor to
 * recolour or retitle the bar. The url field holds the last finished page whose URL lacks
 * "MOBILEPARAM", and back navigation from "MOBILEPARAM" pages reloads it.
 */
package com.garvalor.uap.bq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.UAPMobileApplication;
import com.garvalor.uap.bq.bq.util.AppThemeUtil;
import com.garvalor.uap.bq.bq.util.WebViewEventProxy;
import com.garvalor.uap.bq.control.CustomProgressDialog;
import com.garvalor.uap.bq.control.DefineInterface;
import com.garvalor.uap.bq.control.SharePopupWindow;
import com.garvalor.uap.bq.control.WKFrameWebView;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;
import com.garvalor.uap.bq.shares.QQShares;
import com.garvalor.uap.bq.shares.WeiXinShare;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherWkframeWebviewActivity extends BaseActivity  implements
		HttpHelper.IHttpResponse, DefineInterface.JavaScriptSetNavigationDelegate {

	private Button userSetBtn;
	private WKFrameWebView webview;
	/**
	 * Id swapped onto userSetBtn on "MOBILEPARAM" pages, so the shared click listener sends that
	 * button to webViewback instead of the user settings screen.
	 */
	private static final int BACKID = 100000001;
	private TextView titleText;
	private Button refreshBtn;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private String title = "";
	private RelativeLayout wkFrameTitle;
	private String background;
	private String foreground;
	private boolean isBackground = false;
	SharePopupWindow normalShareWin; // 弹出的分享菜单
	private IWXAPI wxApi;
	CustomProgressDialog progressDialog =null;
	/**
	 * Return target for webViewback; the initial value stays until a page without "MOBILEPARAM"
	 * finishes loading.
	 */
	private  String url = "www.baidu.com";
	private Button  shareBtn;
	/**
	 * Stays an empty object when the page parameter is a plain URL, so the getters below fall back
	 * to their defaults.
	 */
	private JSONObject pageParameterObject = new JSONObject();
	
	@Override
	public void onLoadContentView() {
		super.onLoadContentView();
		setActivityTheme();
	}

	@Override
	public void onLoadConfigure() {
		super.onLoadConfigure();
		// Pans the window instead of resizing it, so the web view keeps its size when the soft
		// keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Shown before the layout is set; it is dismissed two seconds after the page first reports
		// full progress.
		progressDialog();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		// The layout must be set before initView, which finds every view by id.
		setContentView(R.layout.otherwkframe_webview_activity);
		initView();
	}
	@Override
	public void onRestConfigure() {
		super.onRestConfigure();
	}
	@Override
	public void dataBind() {
		super.dataBind();
	}
	@Override
	public void setActivityTheme() {
		super.setActivityTheme();
		// Color.parseColor accepts forms such as "#336699" and throws IllegalArgumentException on
		// anything it cannot read.
		wkFrameTitle.setBackgroundColor(Color.parseColor(AppThemeUtil.getAppTheme()));
	}

	// 连网后回调的方法
	@Override
	public void onHttpReceive(int id, String result, String msg) {
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		wkFrameTitle = (RelativeLayout) findViewById(R.id.otherwebviewpagetitle);
		titleText = (TextView) findViewById(R.id.otherwbpg_webviewtitle);
		userSetBtn = (Button) findViewById(R.id.otherwbpg_user_set_iamge);
		userSetBtn.setOnClickListener(onclick);
		shareBtn = (Button) findViewById(R.id.otherwbpg_share_image_btn);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				normalShare();
			}
		});
		webview = (WKFrameWebView) findViewById(R.id.otherwbpg_webview);
		// The proxy routes the page's navigation-bar calls back into
		// didChangedNavigationBarbgColor on this activity.
		WebViewEventProxy proxy = new WebViewEventProxy(this);
		proxy.setJavaScriptSetNavigationDelegate(this);
		webview.initialize(proxy, this);
		String url = getIntent().getStringExtra("page-parameter-url");
		// A value wrapped in braces is taken as JSON, e.g.
		// {"homeurl":"…","background":"#336699","hometitle":"Home","foreground":"#FFFFFF"}. Keys
		// are read in order, so a missing "foreground" throws after url, background and title are
		// already applied.
		if (url.startsWith("{") && url.endsWith("}")) {
			JSONObject totalobject;
			try {
				totalobject = new JSONObject(url);
				pageParameterObject = totalobject;
				url = totalobject.getString("homeurl");
				background = totalobject.getString("background");
				wkFrameTitle.setBackgroundColor(Color.parseColor(background));
				// getHomeTitle reads pageParameterObject, so that field has to be assigned first, as
				// it is above.
				titleText.setText(getHomeTitle());
				foreground = totalobject.getString("foreground");
				titleText.setTextColor(Color.parseColor(foreground));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// A plain URL is loaded exactly as given.
		if (url != null) {
			webview.loadUrl(url);
		}
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Every report of 100% schedules its own timer, so a reload also dismisses the
				// dialog again after 2000 ms.
				if (newProgress == 100) {
					Timer timer  = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					}, 2000);
					
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
		});

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// A "MOBILEPARAM" page turns the user button into a back button. Any other page is
				// recorded as the return target and restores the user button and its id.
				if (url.contains("MOBILEPARAM")) {
					userSetBtn.setId(BACKID);
					userSetBtn.setVisibility(View.VISIBLE);
					userSetBtn.setBackgroundResource(R.drawable.backshare);
				} else {
					OtherWkframeWebviewActivity.this.url = view.getUrl();
					userSetBtn.setId(R.id.otherwbpg_user_set_iamge);
					userSetBtn.setBackgroundResource(R.drawable.other_user_set);
				}
				super.onPageFinished(view, url);
			}

			// Each navigation is loaded inside this web view rather than handed to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				view.loadUrl(url);
				return true;
			}
			// A load that hits a certificate error is cancelled, not continued.
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				handler.cancel();
			}
		});

		refreshBtn = (Button) findViewById(R.id.otherrefreshbtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				webview.reload();
			}
		});
	}

	private void webViewback() {
		webview.loadUrl(url);
	}

	/**
	 * 进度条
	 */
	private void progressDialog() {
		progressDialog = new CustomProgressDialog(this, "正在加载...",
				R.anim.frame);
		progressDialog.show();
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Asks the page to run getCurrentWebUrl() and then pauses up to 200 ms on this
			// listener's monitor before acting on the clicked id.
			synchronized (this) {
				webview.loadUrl("javascript:getCurrentWebUrl()");
					try {
						this.wait(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
			}
			// Ids come from userSetBtn, which can be either its layout id or BACKID, and from the
			// SharePopupWindow items.
			switch (v.getId()) {
			case R.id.otherwbpg_user_set_iamge:
				openUserSetActivity();
				break;
			case R.id.qq:
				qqShare();
				break;
			case R.id.qqzone:
				qqZoneShare();
				break;
			case R.id.wechat:
				// 微信好友分享
				Thread wxThread = new Thread() {
					public void run() {
						wxShare();
					}
				};
				wxThread.start();
				break;
			case R.id.wechatmoments:
				// 微信朋友圈分享
				Thread wxFThread = new Thread() {
					public void run() {
						wxFriendShare();
					}
				};
				wxFThread.start();
				break;
			case R.id.closepopup:
				closePopup();
				break;
			case R.id.laiwang:
				// 新浪微博分享
				mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(OtherWkframeWebviewActivity.this,"YOUR_WEIBO_APP_KEY");
				mWeiboShareAPI.registerApp();
				Thread sinaThread = new Thread() {
					public void run() {
						sinaWeiboShare();
					}
				};
				sinaThread.start();
				break;
			case BACKID: // 返回
				webViewback();
				break;
			default:
				break;
			}
		}
	};
	private void openUserSetActivity() {
		Intent intent = new Intent();
		try {
			// Needs the JSON form of the page parameter. Without its "userinfo", as with a plain
			// URL, there is no user to show and the screen is not opened.
			intent.putExtra("userInfo", this.pageParameterObject.getJSONObject("userinfo").toString());//info当前用户信息
			intent.putExtra("userset", this.pageParameterObject.toString());//usersetinfo当前app信息
			intent.putExtra("background", this.background);//background设置背景颜色
			intent.putExtra("foreground", this.foreground);//foreground设置前景颜色
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		intent.setClass(this, OtherUserSetActivity.class);
		startActivity(intent);
	}

	/**
	 * 页面分享
	 */
	private void normalShare() {
		// The popup receives the same onclick listener, so its item ids reach the switch above.
		normalShareWin = new SharePopupWindow(this, onclick);
		normalShareWin.showAtLocation(userSetBtn, Gravity.BOTTOM, 0, 0);
		// Back pressed inside the popup restores full opacity and dismisses it. It returns false
		// so the key event is not consumed.
		normalShareWin.mMenuView.setOnKeyListener(new View.OnKeyListener() {// 添加按键事件监听

					@Override
					public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
						if (arg2.getAction() == KeyEvent.ACTION_DOWN) {
							if (arg1 == KeyEvent.KEYCODE_BACK) {

								WindowManager.LayoutParams lp = getWindow()
										.getAttributes();
								lp.alpha = 1f;
								getWindow().setAttributes(lp);
								normalShareWin.dismiss();
							}

						}
						return false;
					}

				});
		// Dims the activity to 0.6 while the popup is open; closePopup and the popup's back key
		// set it back to 1.0.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.6f;
		getWindow().setAttributes(lp);
	}

	/**
	 * 将cookie同步到WebView
	 * 
	 * @param urlStr
	 *            连网的实际的url
	 * @param incookieValue
	 *            上一次连网链接的cookie
	 */
	public void synCookies(String urlStr, String[] incookieValue) {
		// Clears every stored cookie, then sets each given one with "domain=" and the host
		// appended. Any exception is swallowed, so a bad URL or a null array leaves the cookie
		// store already cleared.
		try {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			cookieManager.removeExpiredCookie();

			URL url = new URL(urlStr);
			for (String cookie : incookieValue) {
				cookie += "domain=" + url.getHost(); // 设置域名
				cookieManager.setCookie(urlStr, cookie);
			}
			CookieSyncManager.getInstance().sync();
		} catch (Exception e) {
		}
	}

	/* 关闭弹出框 */
	private void closePopup() {
		normalShareWin.dismiss();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	private void sinaWeiboShare() {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		MusicObject muobject = new MusicObject();
		muobject.identify = Utility.generateGUID();
		muobject.title = getHomeTitle();
		muobject.description = getShareDescription();
		muobject.actionUrl = AppConfigure.getShareUrl();
		muobject.dataUrl = "www.weibo.com";
		muobject.dataHdUrl = "www.weibo.com";
		muobject.duration = 10;
		muobject.defaultText = "Music 默认文案";

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		try {
			weiboMessage.mediaObject = muobject;
			// The current time in milliseconds serves as the transaction id of the request.
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;
			Bitmap bitmap = null;
			// Uses the page's thumbnail when "thumb" is present, otherwise the app icon. A failed
			// download goes to the catch, and the request is not sent.
			if (pageParameterObject.has("thumb") && getShareThumb() != null) {
				bitmap = BitmapFactory.decodeStream(new URL(getShareThumb())
						.openStream());
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.app);
			}
			muobject.setThumbImage(bitmap);
			mWeiboShareAPI.sendRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void wxFriendShare() {
		wechatShare(1, getHomeTitle());
	}

	private void wxShare() {
		wechatShare(0, getHomeTitle());
	}

	// 1表示微信朋友圈，0代表微信好友
	public void wechatShare(int flag, String title) {
		WeiXinShare wxshare = new WeiXinShare(this);
		String description = getShareDescription();
		Bitmap bmp = null;
		// If the thumbnail download fails, bmp stays null and the share still proceeds with it.
		if (pageParameterObject.has("thumb") && getShareThumb() != null) {
			try {
				bmp = BitmapFactory.decodeStream(new URL(this.getShareThumb())
						.openStream());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		else {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.app);
		}
		wxshare.shareUrl(flag, title, description, bmp);
	}

	private void qqZoneShare() {
		QQShares qqShare = new QQShares(this);
		ArrayList<String> urlList = new ArrayList<String>();
		// QQ Zone takes a list of image URLs; here it always holds exactly one entry.
		if (pageParameterObject.has("thumb") && getShareThumb() != null) {
			urlList.add(getShareThumb());
		}

		else {
			urlList.add("http://icons.example:9217/portal/mobile/image/icon60.png");
		}
		String title = getHomeTitle();
		String summary = getShareDescription();
		qqShare.ShareUrlToQQZone(title, summary, urlList);
	}

	private void qqShare() {
		QQShares qqShare = new QQShares(this);
		String title = getHomeTitle();
		String summary = getShareDescription();
		String url = null;
		// QQ receives the image as a URL, so nothing is downloaded here and this share runs on the
		// UI thread.
		if (pageParameterObject.has("thumb") && getShareThumb() != null) {
			url = getShareThumb();
		}

		else {
			url = "http://icons.example:9217/portal/mobile/image/icon60.png";
		}
		qqShare.shareUrlToQQ(title, summary, url);
	}

	@Override
	public void didChangedNavigationBarbgColor(final JSONObject navigationObj) {
		// View changes are posted to the UI thread, since views may only be changed there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// "isBackground" takes precedence: an object holding both it and "title"
					// changes only a colour. For example, {"isBackground":false,"color":"#FFFFFF"}
					// recolours the title text.
					if (navigationObj.has("isBackground")) {
						// The colour is kept only once it has parsed, as the user settings screen
						// parses it again.
						String color = navigationObj.getString("color");
						if (navigationObj.getBoolean("isBackground")) {
							wkFrameTitle.setBackgroundColor(Color.parseColor(color));
							background = color;
						} else {
							titleText.setTextColor(Color.parseColor(color));
							foreground = color;
						}
					} else if (navigationObj.has("title")) {
						titleText.setText(navigationObj.getString("title"));
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private String getHomeTitle() {
		// A missing or empty "hometitle" gives a single space rather than an empty string;
		// getShareDescription handles "description" the same way.
		String title = " ";
		if (this.pageParameterObject.has("hometitle")) {
			try {
				title = this.pageParameterObject.getString("hometitle");
				if ("".equals(title)) {
					title = " ";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return title;
	}

	private String getShareDescription() {
		String description = " ";
		if (this.pageParameterObject.has("description")) {
			try {
				description = this.pageParameterObject.getString("description");
				if ("".equals(description)) {
					description = " ";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return description;
	}

	private String getShareThumb() {
		// Returns null when "thumb" is absent; callers check both has("thumb") and null before
		// using it.
		String thumb = null;
		if (this.pageParameterObject.has("thumb")) {
			try {
				thumb = this.pageParameterObject.getString("thumb");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return thumb;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a "MOBILEPARAM" page reloads the return target; on any other page it starts the
		// double-press exit. The method returns false for every key.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.getUrl().contains("MOBILEPARAM")) {
				webViewback();
			} else {
				exitBy2click();
			}
		}
		return false;
	}

	private void exitBy2click() {
		Timer tExit = null ;
		// The first press sets exit and schedules a reset 2000 ms later. A second press before the
		// reset exits the whole application.
		if (exit == false) {
			exit = true; 
			Toast.makeText(this, "再按一下退出程序", Toast.LENGTH_LONG).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					exit = false; 
				}
			},2000); }
		else {
			UAPMobileApplication.getInstance().exit();
		}
	}
}
