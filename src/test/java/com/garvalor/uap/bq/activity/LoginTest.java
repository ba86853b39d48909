/*
 * Drives one login screen through three attempts against an account registered on the test server:
 * an empty user name, a wrong password, and then the right pair. The first two must show a dialog
 * and start nothing. The third starts the main web-frame screen, which is built from that intent
 * so its home tab title can be checked. All three attempts reuse the same activity, so type sets
 * both fields before each click.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garvalor.uap.bq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 登录 against the backend stand-in (REST server type).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTestBase {

	@Test
	public void loginOpensMainScreenAndRefusesEmptyOrWrongInput() throws Exception {
		server.addAccount("login@example.com", "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		type(login, "", "secret1");
		login.findViewById(R.id.login).performClick();
		// The expected text ends in a space, and assertEquals compares it exactly. This dialog is
		// read straight away rather than through awaitDialog.
		assertEquals("用户名不能为空 ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		type(login, "login@example.com", "wrong");
		login.findViewById(R.id.login).performClick();
		assertEquals("用户名和密码错误", awaitDialog());
		// getNextStartedActivity removes what it returns from Robolectric's queue, so the
		// awaitStarted below sees only the start caused by the correct login.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, "login@example.com", "secret1");
		login.findViewById(R.id.login).performClick();
		Intent main = awaitStarted(login);
		assertEquals(WKFrameWebViewAcivity.class.getName(), main.getComponent().getClassName());
		WKFrameWebViewAcivity screen = Robolectric.buildActivity(WKFrameWebViewAcivity.class, main).setup().get();
		assertEquals("首页", ((android.widget.TextView) screen.findViewById(R.id.text_home)).getText().toString());
	}

	private static void type(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.pass)).setText(password);
	}
}
