/*
 * Logs an account in to the test server, then sets its name and avatar through ServerRequestUtil
 * before the main screen is built, so the screen's user request sees them. The tests check that
 * the main screen's settings tab and UserSettingViewActivity both show the name, the account and a
 * downloaded avatar. They also check that the exit popup finishes every open screen. With a
 * session the server does not know, the user never loads, and taps on the user rows may start only
 * the login screen.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackendServer;

/**
 * 设置: the settings tab and the settings screen show the user, and the screen's 退出应用 closes
 * the app (退出登录 is in AutoEnterTest).
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingTest extends BackendTestBase {

	@Test
	public void settingsTabShowsTheUser() throws Exception {
		// addAccount returns the user id that the avatar upload needs.
		String uid = server.addAccount("settings-tab@example.com", "secret1");
		// login signs in and returns the Intent that starts the main screen.
		Intent mainIntent = login("settings-tab@example.com", "secret1");
		giveNameAndAvatar(uid, "张", "三");
		WKFrameWebViewAcivity main = Robolectric.buildActivity(WKFrameWebViewAcivity.class, mainIntent).setup().get();

		// Idling the main looper afterwards runs whatever the tab switch posted.
		main.findViewById(R.id.ll_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The name is shown as firstName followed by lastName with no space between them.
		awaitNameAndAvatar(main, "张三");
		// The account line shows the email that was used to sign in.
		assertEquals("settings-tab@example.com", text(main, R.id.loginuseraccount));
	}

	@Test
	public void settingsScreenShowsTheUserAndExitClosesEveryScreen() throws Exception {
		String uid = server.addAccount("settings-screen@example.com", "secret1");
		Intent mainIntent = login("settings-screen@example.com", "secret1");
		giveNameAndAvatar(uid, "李", "四");
		WKFrameWebViewAcivity main = Robolectric.buildActivity(WKFrameWebViewAcivity.class, mainIntent).setup().get();

		main.findViewById(R.id.user_set_iamge).performClick();
		// The settings screen is reached by a tap on the main screen, not built directly.
		Intent settingsIntent = awaitStarted(main);
		assertEquals(UserSettingViewActivity.class.getName(), settingsIntent.getComponent().getClassName());
		UserSettingViewActivity settings = Robolectric.buildActivity(UserSettingViewActivity.class, settingsIntent)
				.setup().get();
		awaitNameAndAvatar(settings, "李四");

		// The exit popup's exitapp item is tapped from the popup's own content view.
		openExitPopup(settings).getContentView().findViewById(R.id.exitapp).performClick();
		// Exiting finishes the main screen as well as the settings screen it was opened from.
		assertTrue(settings.isFinishing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void tapsBeforeTheUserArrivesOpenNothing() throws Exception {
		server.addAccount("settings-early@example.com", "secret1");
		Intent mainIntent = login("settings-early@example.com", "secret1");
		// a session the server does not know: the user never arrives
		AppConfigure.setAppCookies("BQC_TOKEN=ended;&&");
		WKFrameWebViewAcivity main = Robolectric.buildActivity(WKFrameWebViewAcivity.class, mainIntent).setup().get();
		main.findViewById(R.id.ll_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Built from a plain Intent, because no tap on the main screen is used to open it here.
		Intent settingsIntent = new Intent(main, UserSettingViewActivity.class);
		UserSettingViewActivity settings = Robolectric.buildActivity(UserSettingViewActivity.class, settingsIntent)
				.setup().get();

		// Each screen gets the same two taps on the organization row and the avatar.
		for (Activity screen : new Activity[] { main, settings }) {
			screen.findViewById(R.id.organizationlayoyt).performClick();
			screen.findViewById(R.id.perinfoiamge).performClick();
			// only the login screen, which the ended session leads to
			Intent started;
			// Every recorded start is drained; an empty queue passes too, so opening nothing is
			// also accepted.
			while ((started = shadowOf(screen).getNextStartedActivity()) != null) {
				assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
			}
		}
	}

	/** Sets the account's name and uploads an avatar through the server API. */
	private static void giveNameAndAvatar(String uid, String firstName, String lastName) throws Exception {
		// The requests go to the default server, which the base class points at the test server.
		String url = AppConfigure.getDefaultUrl();
		// The name change and the avatar upload each get their own Reply, whose body() is read
		// before the next step.
		Reply saved = new Reply();
		// The payload nests the name under "user", as {"user":{"firstName":..,"lastName":..}}.
		ServerRequestUtil.modifyUserInfoServer(url, new JSONObject().put("user",
				new JSONObject().put("firstName", firstName).put("lastName", lastName)).toString(),
				BackendServer.PERSONAL_TENANT, saved);
		saved.body();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 48×48 PNG is enough for the screen to have a downloaded picture to show.
		Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Reply uploaded = new Reply();
		// NO_WRAP keeps line breaks out of the Base64 text inside the JSON string.
		ServerRequestUtil.userLogoImageUpServer(url, new JSONObject().put("userId", uid)
				.put("logoImageData", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)).toString(),
				BackendServer.PERSONAL_TENANT, uploaded);
		uploaded.body();
	}

	/**
	 * Waits until the screen shows the name and a downloaded avatar: a picture that is not one of
	 * the app's resources, such as the default logo shown when the user has none.
	 */
	private static void awaitNameAndAvatar(final Activity screen, String name) throws Exception {
		final TextView userName = (TextView) screen.findViewById(R.id.loginusername);
		final ImageButton avatar = (ImageButton) screen.findViewById(R.id.perinfoiamge);
		await("the user's name and avatar", new Callable<Boolean>() {
			public Boolean call() {
				// Waits only for some picture to appear; whether it came from the server is
				// checked below.
				return userName.getText().length() > 0 && avatar.getDrawable() != null;
			}
		});
		assertEquals(name, userName.getText().toString());
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		// Robolectric describes a bitmap by its source, and a picture loaded from the app's
		// resources names a "resource:" source, so its absence shows a downloaded image.
		assertFalse(shadowOf(shown).getDescription(), shadowOf(shown).getDescription().contains("resource:"));
	}

	private static PopupWindow openExitPopup(Activity screen) {
		screen.findViewById(R.id.exitbtn).performClick();
		// The popup is found through the application shadow, which records the latest PopupWindow
		// shown.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}
}
