/*
 * Walks phone registration through Robolectric screens backed by the test server from
 * BackendTestBase, which supplies server, type, awaitDialog and awaitStarted. Robolectric only
 * records the Intent a screen starts, so each test builds the next activity from that Intent by
 * hand, one screen after another. The first test runs the whole path from the login screen and
 * back. The second checks the resend limit and that the newest code is accepted. The third checks
 * refusals that stop the flow before any screen is started.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garvalor.uap.bq.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 注册 by phone: number, code, password, then back at the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends BackendTestBase {

	@Test
	public void registerByPhoneFillsTheLoginScreen() throws Exception {
		// Seeding this number makes the first attempt below hit the already-registered case.
		server.addAccount("13900000001", "taken1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		// The register button's Intent is only recorded, so the number screen is built from it
		// here.
		PhoneNumberAvtivity phone = Robolectric.buildActivity(PhoneNumberAvtivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();

		type(phone, R.id.phonenumedit, "13900000001");
		phone.findViewById(R.id.getverificode).performClick();
		// The number check needs the server, so the test waits for the dialog rather than reading
		// it right after the click.
		assertEquals("该手机号已经注册，请直接登录。", awaitDialog());
		// The dialog is closed before the same screen is used again with a free number.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		type(phone, R.id.phonenumedit, "13900000002");
		phone.findViewById(R.id.getverificode).performClick();
		Intent started = awaitStarted(phone);
		assertEquals("13900000002", started.getStringExtra("mobile"));
		VerifyCodeInputActivity verify = Robolectric.buildActivity(VerifyCodeInputActivity.class, started)
				.setup().get();
		// The code is read from the server itself, as no message reaches the test.
		String code = server.getLastCode("13900000002");

		// The wrong code always differs from the real one: a real "000000" gives "111111", any
		// other code gives "000000".
		type(verify, R.id.verifycodeedit, code.equals("000000") ? "111111" : "000000");
		verify.findViewById(R.id.commitcodebtn).performClick();
		assertEquals("验证码错误", awaitDialog());
		// A refused code must leave the user on this screen.
		assertNull(shadowOf(verify).getNextStartedActivity());

		// The same screen is reused, so the refused attempt must not block a retry.
		type(verify, R.id.verifycodeedit, code);
		verify.findViewById(R.id.commitcodebtn).performClick();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, awaitStarted(verify))
				.setup().get();
		type(regist, R.id.phonepasswordedit, "secret1");
		type(regist, R.id.phoneresetpasswordedit, "secret1");
		regist.findViewById(R.id.registbtn).performClick();

		// The login screen started by registration arrives with the new number and password
		// already filled in.
		LoginActivity back = Robolectric.buildActivity(LoginActivity.class, awaitStarted(regist)).setup().get();
		assertEquals("13900000002", ((EditText) back.findViewById(R.id.username)).getText().toString());
		assertEquals("secret1", ((EditText) back.findViewById(R.id.pass)).getText().toString());
		back.findViewById(R.id.login).performClick();
		// Logging in with those filled fields must reach the main screen.
		assertEquals(WKFrameWebViewAcivity.class.getName(), awaitStarted(back).getComponent().getClassName());
	}

	@Test
	public void codeScreenResendsOnceAMinuteAndTheNewCodeHolds() throws Exception {
		// Built without an Intent, since nothing here depends on how the screen was reached.
		PhoneNumberAvtivity phone = Robolectric.buildActivity(PhoneNumberAvtivity.class).setup().get();
		type(phone, R.id.phonenumedit, "13900000003");
		phone.findViewById(R.id.getverificode).performClick();
		VerifyCodeInputActivity verify = Robolectric.buildActivity(VerifyCodeInputActivity.class,
				awaitStarted(phone)).setup().get();
		// Kept final so the anonymous Callable can compare later codes with it.
		final String first = server.getLastCode("13900000003");

		verify.findViewById(R.id.resetsendverifycode).performClick();
		// The first resend is accepted: the test waits until the server holds a code different
		// from the first.
		await("a new code", new Callable<Boolean>() {
			public Boolean call() {
				return !first.equals(server.getLastCode("13900000003"));
			}
		});
		// A second tap within the minute is refused on the device with a toast, so the toast is
		// read at once.
		verify.findViewById(R.id.resetsendverifycode).performClick();
		assertEquals("一分钟内不能重复发送", ShadowToast.getTextOfLatestToast());

		// the resend's reply sets no cookie in the app: the code must hold for the session it has
		type(verify, R.id.verifycodeedit, server.getLastCode("13900000003"));
		verify.findViewById(R.id.commitcodebtn).performClick();
		// Only the newest code is typed, and it must still open the password screen.
		assertEquals(RegistActivity.class.getName(), awaitStarted(verify).getComponent().getClassName());
	}

	@Test
	public void malformedNumberAndShortOrUnequalPasswordsAreRefused() throws Exception {
		PhoneNumberAvtivity phone = Robolectric.buildActivity(PhoneNumberAvtivity.class).setup().get();
		// Ten digits, one fewer than the eleven in the other numbers.
		type(phone, R.id.phonenumedit, "1390000000");
		phone.findViewById(R.id.getverificode).performClick();
		assertEquals("请输入正确的手机号码", awaitDialog());

		// as VerifyCodeInputActivity starts it
		Intent intent = new Intent().putExtra("mobile", "13900000004").putExtra("verifyCode", "123456");
		// Built from the hand-made Intent, so the code steps are skipped.
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
		type(regist, R.id.phonepasswordedit, "abc12");
		type(regist, R.id.phoneresetpasswordedit, "abc12");
		regist.findViewById(R.id.registbtn).performClick();
		assertEquals("密码长度必须大于6", awaitDialog());
		// Both fields are now six characters long but differ, so only the equality check can
		// refuse them.
		type(regist, R.id.phoneresetpasswordedit, "abc123");
		type(regist, R.id.phonepasswordedit, "abc124");
		regist.findViewById(R.id.registbtn).performClick();
		assertEquals("两次密码必须一致", awaitDialog());
		// Neither refused number nor refused password may start any screen.
		assertNull(shadowOf(phone).getNextStartedActivity());
		assertNull(shadowOf(regist).getNextStartedActivity());
	}
}
