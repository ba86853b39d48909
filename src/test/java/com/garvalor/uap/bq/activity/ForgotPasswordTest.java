/*
 * Walks the password-reset flow across LoginActivity, ForgotPassWordActivity and
 * RestPasswordActivity against BackendServer. Each next screen is built from the intent the
 * previous one started, captured through the shadow. The first test resets by mail: it submits the
 * account, resends a code, reads the latest code straight from the server, sets a new password,
 * and logs in with it until WKFrameWebViewAcivity starts. The second covers an unknown account, an
 * SMS to a phone-number account, the one-minute resend lock, mismatched passwords and a wrong
 * code, none of which may start a screen.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.garvalor.uap.bq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 忘记密码: a code to the mail address, a new password, then login with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends BackendTestBase {

	@Test
	public void resetByMailThenLoginWithNewPassword() throws Exception {
		server.addAccount("forgot@example.com", "old-secret");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The misspass link starts the forgot screen at once, so its intent is taken without
		// waiting.
		login.findViewById(R.id.misspass).performClick();
		ForgotPassWordActivity forgot = Robolectric.buildActivity(ForgotPassWordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();

		type(forgot, R.id.accountedit, "forgot@example.com");
		forgot.findViewById(R.id.forgotpass_compeltebtn).performClick();
		// awaitStarted waits for the server's answer and returns the reset screen's intent. The
		// success label is checked only after that, when the reply has been applied.
		Intent started = awaitStarted(forgot);
		assertEquals("邮件发送成功", ((TextView) forgot.findViewById(R.id.mailsucesstext)).getText().toString());
		RestPasswordActivity reset = Robolectric.buildActivity(RestPasswordActivity.class, started).setup().get();
		assertEquals("forgot@example.com", ((TextView) reset.findViewById(R.id.restemail)).getText().toString());

		// 重新发送 sends a new code; the dialog is only dismissed, since its button opens login
		reset.findViewById(R.id.resetsendbtn).performClick();
		assertEquals("邮件发送成功", awaitDialog());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The code is read after the resend, so the newest one issued for the account is typed.
		type(reset, R.id.verificodeedittext, server.getLastCode("forgot@example.com"));
		type(reset, R.id.inputnewpass, "new-secret");
		type(reset, R.id.againinputnewpassedit, "new-secret");
		reset.findViewById(R.id.resetpass_compeltebtn).performClick();
		assertEquals("密码重置成功", awaitDialog());
		// The positive button is pressed, not dismissed, because it is what opens the login screen
		// captured next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, awaitStarted(reset)).setup().get();
		type(again, R.id.username, "forgot@example.com");
		type(again, R.id.pass, "new-secret");
		again.findViewById(R.id.login).performClick();
		assertEquals(WKFrameWebViewAcivity.class.getName(), awaitStarted(again).getComponent().getClassName());
	}

	@Test
	public void unknownAccountLiftsTheMinuteLockAndAPhoneNumberGetsAnSms() throws Exception {
		server.addAccount("13900000011", "old-secret");
		ForgotPassWordActivity forgot = Robolectric.buildActivity(ForgotPassWordActivity.class).setup().get();
		type(forgot, R.id.accountedit, "13900000012");
		forgot.findViewById(R.id.forgotpass_compeltebtn).performClick();
		// The unknown account is refused with a toast, not a dialog, so awaitToast is used.
		awaitToast("用户不存在");

		// The registered account is accepted right after the refusal, so a failed request sets no
		// one-minute lock.
		type(forgot, R.id.accountedit, "13900000011");
		forgot.findViewById(R.id.forgotpass_compeltebtn).performClick();
		Intent started = awaitStarted(forgot);
		assertEquals("短信发送成功", ((TextView) forgot.findViewById(R.id.mailsucesstext)).getText().toString());
		// A second press straight after a successful send is refused by toast on the click itself,
		// so the toast is read without waiting.
		forgot.findViewById(R.id.forgotpass_compeltebtn).performClick();
		assertEquals("一分钟内不能重复发送", ShadowToast.getTextOfLatestToast());

		RestPasswordActivity reset = Robolectric.buildActivity(RestPasswordActivity.class, started).setup().get();
		type(reset, R.id.inputnewpass, "new-secret");
		// The two passwords differ while the code field is still empty, and the mismatch dialog is
		// expected.
		type(reset, R.id.againinputnewpassedit, "new-secret2");
		reset.findViewById(R.id.resetpass_compeltebtn).performClick();
		assertEquals("两次密码不一致", awaitDialog());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		String code = server.getLastCode("13900000011");
		// Whichever of two six-digit strings differs from the issued code is typed, so the code is
		// wrong for certain. For example, if the server issued 000000, 111111 is typed.
		type(reset, R.id.verificodeedittext, code.equals("000000") ? "111111" : "000000");
		type(reset, R.id.againinputnewpassedit, "new-secret");
		reset.findViewById(R.id.resetpass_compeltebtn).performClick();
		assertEquals("验证码错误", awaitDialog());
		// After the wrong-code dialog, no screen, and in particular no login screen, may have been
		// started.
		assertNull(shadowOf(reset).getNextStartedActivity());
	}
}
