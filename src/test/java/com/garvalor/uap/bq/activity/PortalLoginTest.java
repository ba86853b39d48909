/*
 * Covers the portal login path. The login screen hands the credentials to a web page and then
 * reacts to JSON messages that the page posts to the native interface. Setup adds a portal
 * address, selects it and opens the login screen. The login button stays disabled until the page
 * is reported finished. The tests post the messages a page script would send through postFromPage:
 * login results, title and colour actions, logout and exit. They then check which screens start
 * and what the portal and user-settings screens show.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.WebViewEventProxy;
import com.garvalor.uap.bq.control.WKFrameWebView;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * 登录 on a portal server (an address ending in "html"): the server's page logs in and posts the
 * result to WKFrameworkNative. Under Robolectric the page runs no script, so the test plays it.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalLoginTest extends BackendTestBase {

	/** The portal's home page as its login script posts it: JSON text in the url field. */
	private static final String HOME = "{\"homeurl\":\"http://127.0.0.1/portal/home.html\",\"background\":\"#123456\","
			+ "\"foreground\":\"#ffffff\",\"hometitle\":\"门户\",\"description\":\"\","
			+ "\"userinfo\":{\"user\":\"portal_user\"},\"version\":\"2.3.1\"}";

	private LoginActivity login;
	private WKFrameWebView loginPage;
	/**
	 * The native interface object the login page's script calls; posting to it plays the page's
	 * part.
	 */
	private WebViewEventProxy page;

	@Before
	public void openPortalLogin() throws Exception {
		String address = "http://127.0.0.1:" + server.getPort() + "/portal/login.html";
		ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
		addServer(servers, "portal", address);
		ListView list = (ListView) servers.findViewById(R.id.server_list);
		// The added server is the last entry, so its position is the server count minus one.
		// Clicking that row makes it the default, and the default url type must then be 1.
		int position = AppConfigure.getServers().length() - 1;
		list.performItemClick(row(list, position), position, position);
		assertEquals(1, AppConfigure.getDefaultUrlType());

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		loginPage = (WKFrameWebView) login.findViewById(R.id.webView);
		assertEquals(address, shadowOf(loginPage).getLastLoadedUrl());
		// The interface is fetched by the same name the page uses to reach native code.
		page = (WebViewEventProxy) shadowOf(loginPage).getJavascriptInterface(WKFrameWebView.JS_INTERFACE_NAME);
		// the button waits for the page
		assertFalse(login.findViewById(R.id.login).isEnabled());
		// Calling onPageFinished by hand tells the screen the page has loaded, which enables the
		// button.
		shadowOf(loginPage).getWebViewClient().onPageFinished(loginPage, address);
		assertTrue(login.findViewById(R.id.login).isEnabled());
	}

	@Test
	public void pageLoginOpensPortalThenUserSettingsThenBackToLogin() throws Exception {
		((EditText) login.findViewById(R.id.username)).setText("portal_user");
		((EditText) login.findViewById(R.id.pass)).setText("pa\"ss");
		login.findViewById(R.id.login).performClick();
		// The double quote in pa"ss is escaped as \" inside the generated javascript: call, so it
		// cannot end the string literal early.
		assertEquals("javascript:BqcloudLoginService.JSUserLogin(\"portal_user\",\"pa\\\"ss\",loginSuccess,loginFailed);",
				shadowOf(loginPage).getLastLoadedUrl());

		// JSONObject.quote turns HOME into a JSON string, so the url field carries the whole home
		// object as text, the way the page's script sends it.
		postFromPage(page, "{\"type\":\"login\",\"content\":{\"error\":\"\",\"url\":" + JSONObject.quote(HOME)
				+ ",\"cookie\":\"JSESSIONID=p1;\"}}");
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(OtherWkframeWebviewActivity.class.getName(), started.getComponent().getClassName());
		// The session cookie from the page's login message is passed on to the portal screen.
		assertEquals("JSESSIONID=p1;", started.getStringExtra("page-parameter-url-cookie"));
		// 自动登录 is not ticked, so the password is not kept
		assertFalse(((CheckBox) login.findViewById(R.id.outelogin)).isChecked());
		assertEquals("portal_user", AppConfigure.getUserName());
		assertEquals("", AppConfigure.getPassWord());

		OtherWkframeWebviewActivity portal = Robolectric.buildActivity(OtherWkframeWebviewActivity.class, started)
				.setup().get();
		WKFrameWebView portalPage = (WKFrameWebView) portal.findViewById(R.id.otherwbpg_webview);
		// The portal screen parses the JSON in its page-parameter-url extra, loads homeurl and
		// shows hometitle as its title.
		assertEquals("http://127.0.0.1/portal/home.html", shadowOf(portalPage).getLastLoadedUrl());
		assertEquals("门户", ((TextView) portal.findViewById(R.id.otherwbpg_webviewtitle)).getText().toString());
		// a link is loaded once, by the screen, and the WebView is told not to load it again
		assertTrue(shadowOf(portalPage).getWebViewClient().shouldOverrideUrlLoading(portalPage, "http://127.0.0.1/portal/report.html"));
		assertEquals("http://127.0.0.1/portal/report.html", shadowOf(portalPage).getLastLoadedUrl());

		portal.findViewById(R.id.otherwbpg_user_set_iamge).performClick();
		Intent settings = shadowOf(portal).getNextStartedActivity();
		OtherUserSetActivity userSet = Robolectric.buildActivity(OtherUserSetActivity.class, settings).setup().get();
		assertEquals("portal_user", ((TextView) userSet.findViewById(R.id.otheruser)).getText().toString());
		// The user settings screen shows userinfo.user and version taken from the same JSON.
		assertEquals("2.3.1", ((TextView) userSet.findViewById(R.id.otherservernewcopyrighttext)).getText().toString());

		userSet.findViewById(R.id.otherexitbtn).performClick();
		PopupWindow exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		exit.getContentView().findViewById(R.id.exitlogin).performClick();
		// Choosing exit in the popup starts the login screen and also closes the popup.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(userSet).getNextStartedActivity().getComponent().getClassName());
		assertFalse(exit.isShowing());
	}

	@Test
	public void pageReportsFailureAndDrivesThePortalScreen() throws Exception {
		((EditText) login.findViewById(R.id.username)).setText("portal_user");
		((EditText) login.findViewById(R.id.pass)).setText("wrong");
		login.findViewById(R.id.login).performClick();
		// A non-empty error in a login message is shown in a dialog, and no screen starts.
		postFromPage(page, "{\"type\":\"login\",\"content\":{\"error\":\"密码错误\"}}");
		assertEquals("密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(login).getNextStartedActivity());

		// The portal screen is built directly from HOME, without a login, to drive it with action
		// messages.
		Intent intent = new Intent(login, OtherWkframeWebviewActivity.class)
				.putExtra("page-parameter-url", HOME).putExtra("page-parameter-url-cookie", "JSESSIONID=p1;");
		OtherWkframeWebviewActivity portal = Robolectric.buildActivity(OtherWkframeWebviewActivity.class, intent)
				.setup().get();
		WebViewEventProxy portalPage = (WebViewEventProxy) shadowOf((WKFrameWebView) portal.findViewById(R.id.otherwbpg_webview))
				.getJavascriptInterface(WKFrameWebView.JS_INTERFACE_NAME);
		TextView title = (TextView) portal.findViewById(R.id.otherwbpg_webviewtitle);

		postFromPage(portalPage, "{\"type\":\"action\",\"content\":{\"title\":\"报表\"}}");
		assertEquals("报表", title.getText().toString());
		// Order matters: the valid colour is applied first, and the unparseable one after it must
		// be ignored. The bar therefore still shows #D65A54.
		postFromPage(portalPage, "{\"type\":\"action\",\"content\":{\"isBackground\":true,\"color\":\"#D65A54\"}}");
		// a colour that does not parse leaves the bar, and the colour user settings get, as they were
		postFromPage(portalPage, "{\"type\":\"action\",\"content\":{\"isBackground\":true,\"color\":\"teal-ish\"}}");
		assertEquals(Color.parseColor("#D65A54"),
				((ColorDrawable) portal.findViewById(R.id.otherwebviewpagetitle).getBackground()).getColor());
		portal.findViewById(R.id.otherwbpg_user_set_iamge).performClick();
		// The settings screen receives the colour as the text last applied, not as an int.
		assertEquals("#D65A54", shadowOf(portal).getNextStartedActivity().getStringExtra("background"));
		postFromPage(portalPage, "{\"type\":\"action\",\"content\":{\"isBackground\":false,\"color\":\"#000000\"}}");
		// With isBackground false the colour goes to the title text instead of the bar.
		assertEquals(Color.BLACK, title.getCurrentTextColor());

		postFromPage(portalPage, "{\"type\":\"logout\"}");
		assertTrue(portal.isFinishing());
		Intent back = shadowOf(portal).getNextStartedActivity();
		// The intent started on logout is resolved through the package manager rather than by
		// reading its component, and it must lead to LoginActivity.
		assertEquals(LoginActivity.class.getName(),
				portal.getPackageManager().resolveActivity(back, 0).activityInfo.name);

		postFromPage(portalPage, "{\"type\":\"exit\"}");
		assertTrue(login.isFinishing());
		// Exit finishes the login screen as well and kills the process, which ShadowProcess
		// records instead of performing.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aPlainHomeAddressHasNoUserToShowAndSharesWithDefaults() throws Exception {
		// A plain URL in page-parameter-url carries no userinfo, so the settings tap below starts
		// nothing.
		Intent intent = new Intent(login, OtherWkframeWebviewActivity.class)
				.putExtra("page-parameter-url", "http://127.0.0.1/portal/home.html")
				.putExtra("page-parameter-url-cookie", "JSESSIONID=p1;");
		OtherWkframeWebviewActivity portal = Robolectric.buildActivity(OtherWkframeWebviewActivity.class, intent)
				.setup().get();
		portal.findViewById(R.id.otherwbpg_user_set_iamge).performClick();
		assertNull(shadowOf(portal).getNextStartedActivity());

		portal.findViewById(R.id.otherwbpg_share_image_btn).performClick();
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Sharing to QQ with defaults is exercised only for not throwing; nothing is asserted
		// after the tap.
		share.getContentView().findViewById(R.id.qq).performClick();
	}
}
