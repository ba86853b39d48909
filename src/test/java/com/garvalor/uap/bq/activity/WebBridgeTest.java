/*
 * Logs in a new account, builds the main screen and takes the JavaScript interface object from the
 * home fragment's WebView, then posts JSON messages to it as the page would. Each test checks what
 * the app does in response through toasts, recorded Intents and the visibility of views. The share
 * test covers every share target, including the case with no mail app and the case with one. The
 * other test covers opening a screen, storing a share link, the share pane, the filter bar, and
 * logout and exit.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.view.View;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.WebViewEventProxy;
import com.garvalor.uap.bq.control.WKFrameWebView;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.shares.MailShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The messages the home page of the main screen posts to WKFrameworkNative (REST server).
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest extends BackendTestBase {

	/**
	 * The main screen, its home fragment and the page's bridge object are set afresh before each
	 * test.
	 */
	private WKFrameWebViewAcivity main;
	private WKWebviewFragmentPage home;
	private WebViewEventProxy page;

	@Before
	public void openMainScreen() throws Exception {
		// the stand-in keeps its accounts for the whole run
		String user = "bridge" + System.nanoTime() + "@example.com";
		server.addAccount(user, "secret1");
		main = Robolectric.buildActivity(WKFrameWebViewAcivity.class, login(user, "secret1")).setup().get();
		// The home page is the fragment held in the firstpage container.
		home = (WKWebviewFragmentPage) main.getFragmentManager().findFragmentById(R.id.firstpage);
		// Robolectric's WebView shadow keeps the objects passed to addJavascriptInterface, so the
		// bridge is found by the name the page uses.
		page = (WebViewEventProxy) shadowOf(home.webview).getJavascriptInterface(WKFrameWebView.JS_INTERFACE_NAME);
	}

	@Test
	public void shareGoesToWeChatQqWeiboMailAndSms() throws Exception {
		// Without WeChat installed, a share only shows a toast.
		share("text", "wx");
		assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());

		share("link", "qq");
		assertEquals("你还没有安装QQ", ShadowToast.getTextOfLatestToast());

		// the Weibo stand-in sends nothing; the share must still build its card and return
		share("link", "sina");
		// The Weibo share must start no screen and still return.
		assertNull(shadowOf(main).getNextStartedActivity());

		share("link", "mail");
		// Nothing on the device answers ACTION_SEND with an image type yet, so the app reports
		// that it found no mail client.
		assertEquals("没有邮件客户端", ShadowToast.getTextOfLatestToast());
		ResolveInfo mailClient = new ResolveInfo();
		mailClient.activityInfo = new ActivityInfo();
		mailClient.activityInfo.packageName = "com.example.mail";
		mailClient.activityInfo.name = "com.example.mail.Compose";
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/*"), mailClient);
		share("link", "mail");
		ShadowActivity.IntentForResult mail = shadowOf(main).getNextStartedActivityForResult();
		// The request code is what lets the main screen hand the result back to MailShare.
		assertEquals(MailShare.MAILSHARE_REQUEST_CODE, mail.requestCode);
		assertEquals(Intent.ACTION_SEND, mail.intent.getAction());
		assertEquals("报表", mail.intent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The title becomes the subject and the link becomes the mail text.
		assertEquals("http://127.0.0.1/r/1", mail.intent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		// Feeding RESULT_OK back must produce the success toast.
		shadowOf(main).receiveResult(mail.intent, Activity.RESULT_OK, null);
		assertEquals("邮件分享成功", ShadowToast.getTextOfLatestToast());

		share("link", "message");
		// An SMS share opens the messaging screen by type, with the link as its body.
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("http://127.0.0.1/r/1", sms.getStringExtra("sms_body"));
	}

	@Test
	public void pageOpensScreensAndReportsItsState() throws Exception {
		// postFromPage, from the base class, delivers the message to the bridge as the page would.
		postFromPage(page, "{\"type\":\"open\",\"content\":{\"target\":\"About\"}}");
		Intent about = shadowOf(main).getNextStartedActivity();
		// The check goes through the package manager, so it holds whether the Intent names the
		// class directly or is resolved to it.
		assertEquals(AboutActivity.class.getName(),
				main.getPackageManager().resolveActivity(about, 0).activityInfo.name);

		// othershare only stores the link; it starts nothing.
		postFromPage(page, "{\"type\":\"othershare\",\"url\":\"http://127.0.0.1/r/2\"}");
		assertEquals("http://127.0.0.1/r/2", AppConfigure.getShareUrl());

		// while the page's own share pane is open, the share button leaves the share bar hidden
		postFromPage(page, "{\"type\":\"sharePane\",\"isSharePaneOpened\":true}");
		// While the page reports its own pane open, the share button leaves the share bar hidden.
		home.getView().findViewById(R.id.share_image_btn).performClick();
		assertEquals(View.GONE, home.getView().findViewById(R.id.story_share).getVisibility());
		postFromPage(page, "{\"type\":\"sharePane\",\"isSharePaneOpened\":false}");
		home.getView().findViewById(R.id.share_image_btn).performClick();
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.story_share).getVisibility());

		// Turning the filter panel on shows the report title bar and hides the search bar.
		postFromPage(page, "{\"type\":\"filter\",\"enableFilterPanel\":true}");
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.storytitle).getVisibility());
		assertEquals(View.GONE, home.getView().findViewById(R.id.searchtitle).getVisibility());

		// logout and exit belong to portal servers only
		postFromPage(page, "{\"type\":\"logout\"}");
		postFromPage(page, "{\"type\":\"exit\"}");
		// On this server, logout and exit must not finish the screen, start another one or kill
		// the process.
		assertFalse(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	/** A share of a report link as the page posts it; "scence" only matters for QQ and WeChat links. */
	private void share(String type, String target) throws Exception {
		// type and target go into the JSON unescaped, so they must not contain quotes.
		postFromPage(page, "{\"type\":\"share\",\"content\":{\"type\":\"" + type + "\",\"target\":\"" + target
				+ "\",\"scence\":\"session\",\"content\":{\"title\":\"报表\",\"description\":\"月度\","
				+ "\"url\":\"http://127.0.0.1/r/1\"}}}");
	}
}
