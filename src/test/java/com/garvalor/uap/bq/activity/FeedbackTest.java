/*
 * Runs the feedback and about screens over HTTP against BackendServer, which the base class
 * selects before each test. The first test logs in, submits a message and a contact, and inspects
 * the JSON the server recorded. The second feeds three invalid inputs and reads each refusal
 * dialog without waiting, so the checks happen before any request could return. The third polls
 * the about screen until it shows the server's version constant. Every screen is built directly
 * with a bare intent.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvalor.uap.bq.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.backend.BackendServer;

/**
 * 意见反馈 and 关于 against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends BackendTestBase {

	@Test
	public void feedbackIsStoredByTheServer() throws Exception {
		String uid = server.addAccount("feedback@example.com", "secret1");
		login("feedback@example.com", "secret1");
		// The server is static and shared by every test in the JVM, so earlier entries may exist;
		// only the growth by one is checked.
		int before = server.getFeedback().size();
		FeedBackActivity screen = open(FeedBackActivity.class);

		type(screen, "The report page loads slowly", "13800000000");
		screen.findViewById(R.id.feedbackcommit).performClick();
		awaitToast("感谢您的反馈");
		List<String> feedback = server.getFeedback();
		assertEquals(before + 1, feedback.size());
		// The newest entry is the last in the list. Its userId must be the uid that addAccount
		// returned.
		JSONObject sent = JSON.parseObject(feedback.get(feedback.size() - 1));
		assertEquals(uid, sent.getString("userId"));
		assertEquals("0", sent.getString("type"));
		JSONObject content = sent.getJSONObject("content");
		assertEquals("The report page loads slowly", content.getString("message"));
		assertEquals("13800000000", content.getString("contact"));
		// The content holds exactly one image entry, although the test attaches nothing itself.
		assertEquals(1, content.getJSONArray("images").size());
	}

	@Test
	public void feedbackIsRefusedWhenEmptyOrTooLong() throws Exception {
		FeedBackActivity screen = open(FeedBackActivity.class);
		// A 501-character message and a 71-character contact must each be refused as too long.
		char[] long501 = new char[501];
		Arrays.fill(long501, 'x');
		char[] long71 = new char[71];
		Arrays.fill(long71, '1');

		// Each row is message, contact, and expected dialog text. The third row keeps a valid
		// message, so only the contact can cause its refusal.
		String[][] cases = { { "", "", "反馈内容不能为空" },
				{ new String(long501), "", "您输入的反馈内容过长" },
				{ "fine", new String(long71), "您输入的联系方式过长" } };
		for (String[] input : cases) {
			type(screen, input[0], input[1]);
			screen.findViewById(R.id.feedbackcommit).performClick();
			// Read with no await, so the check must run on the click itself. The dialog is
			// dismissed so each case starts with none showing.
			assertEquals(input[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
	}

	@Test
	public void aboutShowsTheServerVersion() throws Exception {
		server.addAccount("about@example.com", "secret1");
		login("about@example.com", "secret1");
		final AboutActivity screen = open(AboutActivity.class);
		// The version arrives from the server later, so the label is polled until it equals
		// BackendServer.VERSION, or the base class's 15-second limit fails the test.
		await("the server version", new Callable<Boolean>() {
			public Boolean call() {
				return BackendServer.VERSION.equals(
						((TextView) screen.findViewById(R.id.serverversiontext)).getText().toString());
			}
		});
	}

	/** Opens the screen as the settings page does, with no extras. */
	private static <T extends BaseActivity> T open(Class<T> screen) {
		// The intent carries no extras, so the screen must cope with an empty intent.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
	}

	/**
	 * Both fields are set every time, so a value from an earlier case never carries into the next.
	 */
	private static void type(FeedBackActivity screen, String message, String contact) {
		((EditText) screen.findViewById(R.id.feedbackedittext)).setText(message);
		((EditText) screen.findViewById(R.id.contacttext)).setText(contact);
	}
}
