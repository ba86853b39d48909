package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.control.ExitAppPopupWindow;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login screen opens the main screen by itself while the stored session is live
 * (userLoginState), and no longer after 退出登录.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoEnterTest extends BackendTestBase {

	@Test
	public void liveSessionOpensMainScreenUntilLogout() throws Exception {
		server.addAccount("auto@example.com", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, "auto@example.com");
		type(login, R.id.pass, "secret1");
		login.findViewById(R.id.login).performClick();
		awaitStarted(login);

		// the app started again: the login screen finds the session alive
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent main = awaitStarted(again);
		assertEquals(WKFrameWebViewAcivity.class.getName(), main.getComponent().getClassName());

		// 我 -> 退出 -> 退出登录
		WKFrameWebViewAcivity screen = Robolectric.buildActivity(WKFrameWebViewAcivity.class, main).setup().get();
		screen.findViewById(R.id.ll_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.exitbtn).performClick();
		ExitAppPopupWindow exit = (ExitAppPopupWindow) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		exit.getContentView().findViewById(R.id.exitlogin).performClick();
		Intent toLogin = awaitStarted(screen);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		// the screen gives the logout request only 100 ms before the login screen asks again
		settle();
		LoginActivity afterLogout = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		settle();
		assertNull(shadowOf(afterLogout).getNextStartedActivity());
	}

	/** Gives a request whose reply changes nothing on screen time to reach the stand-in and back. */
	private static void settle() throws Exception {
		final long end = System.currentTimeMillis() + 1000;
		await("a second", new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}
}
