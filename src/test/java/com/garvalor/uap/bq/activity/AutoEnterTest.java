package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login screen opens the main screen by itself while the stored session is live
 * (userLoginState); 退出登录 ends the session on the server, and the login screen then stays.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoEnterTest extends BackendTestBase {

	@Test
	public void liveSessionOpensMainScreenUntilLogout() throws Exception {
		server.addAccount("auto@example.com", "secret1");
		login("auto@example.com", "secret1");

		// the app started again: the login screen finds the session alive
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The session cookie from login is still stored, so the new login screen moves on without
		// input.
		Intent main = awaitStarted(again);
		assertEquals(WKFrameWebViewAcivity.class.getName(), main.getComponent().getClassName());

		// 我 -> 退出 -> 退出登录
		WKFrameWebViewAcivity screen = Robolectric.buildActivity(WKFrameWebViewAcivity.class, main).setup().get();
		screen.findViewById(R.id.ll_more).performClick();
		// Let the 我 page appear before its exit button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.exitbtn).performClick();
		// The latest popup is the exit menu that exitbtn opened.
		PopupWindow exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		exit.getContentView().findViewById(R.id.exitlogin).performClick();
		assertFalse(exit.isShowing());
		Intent toLogin = awaitStarted(screen);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		// the app keeps its cookie; the server ends the session behind it
		await("the session to end", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Reply state = new Reply();
				ServerRequestUtil.checkUserIsLogined(AppConfigure.getDefaultUrl(), null, state);
				// Poll the server until it reports the session as anonymous.
				return "1".equals(new JSONObject(state.body()).getString("isAnonymous"));
			}
		});
		LoginActivity afterLogout = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		// its own userLoginState reply shows nothing: give it a second to come back
		final long end = System.currentTimeMillis() + 1000;
		await("a second", new Callable<Boolean>() {
			public Boolean call() {
				// Waiting out a fixed second is the only way to wait for a screen that must not
				// start.
				return System.currentTimeMillis() > end;
			}
		});
		// Still nothing started: the ended session keeps the login screen.
		assertNull(shadowOf(afterLogout).getNextStartedActivity());
	}
}
