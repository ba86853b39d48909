/*
 * Drives the two invite-friend screens and the invite-code details screen against BackendServer.
 * Each invite test goes through inviter. It registers a user, creates an organisation owned by
 * them, logs in, switches to it, and makes the home page post an "open" message, so the main
 * screen starts the target screen. Building a screen while holding the server's monitor delays its
 * code request, which lets a test tap details before any codes exist. The helpers here poll labels
 * and exact dialog messages through the base class's await, which idles the main looper on each
 * round.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.bq.util.WebViewEventProxy;
import com.garvalor.uap.bq.control.WKFrameWebView;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 邀请朋友 (both screens), opened by the home page, and 邀请码明细 against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest extends BackendTestBase {

	@Test
	public void inviteFriendSendsInvitationsAndCountsTheRegistered() throws Exception {
		Intent start = inviter("inviter1@example.com", "InviteFriend");
		// The controller is kept so the screen can later be paused, stopped and restarted to
		// reload its counts.
		ActivityController<InviteFriendActivity> controller;
		// 明细 tapped before the codes have come, held back as a network's delay does, opens nothing
		synchronized (server) {
			controller = Robolectric.buildActivity(InviteFriendActivity.class, start).setup();
			controller.get().findViewById(R.id.detial).performClick();
		}
		InviteFriendActivity screen = controller.get();
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Five codes in all, and none registered before any invitation.
		awaitText(screen, R.id.allnum, "5");
		assertEquals("0", text(screen, R.id.regiestnum));

		((EditText) screen.findViewById(R.id.inviteinfo)).setText("invite-ann@example.com;invite-bob@example.com");
		((EditText) screen.findViewById(R.id.invitemassage)).setText("Join us, 100% free");
		screen.findViewById(R.id.invite_compeltebtn).performClick();
		// This local awaitDialog waits for this exact message, not just any dialog.
		awaitDialog("邀请成功");
		// four newcomers for the three codes left: the stand-in refuses them all
		((EditText) screen.findViewById(R.id.inviteinfo)).setText("invite-x1@example.com;invite-x2@example.com;"
				+ "invite-x3@example.com;invite-x4@example.com");
		screen.findViewById(R.id.invite_compeltebtn).performClick();
		// Two codes went to the first two invitees, leaving 5 - 2 = 3. Four newcomers exceed that,
		// so the whole batch is refused.
		awaitDialog("邀请失败");

		// ann registers with her code; the screen counts her when shown again
		server.addAccount("invite-ann@example.com", "secret1");
		controller.pause().stop().restart();
		// The restart makes the screen ask again, and the first invitee's new account raises the
		// registered count to 1.
		awaitText(screen, R.id.regiestnum, "1");
		screen.findViewById(R.id.detial).performClick();
		ListView codes = detailList(awaitStarted(screen));
		// All five codes are listed. The first two carry the invited addresses in sending order,
		// and the third is unsent, so its mail text is empty.
		assertEquals(5, codes.getAdapter().getCount());
		assertEquals("invite-ann@example.com", rowText(codes, 0, R.id.mail));
		assertEquals("invite-bob@example.com", rowText(codes, 1, R.id.mail));
		assertEquals("", rowText(codes, 2, R.id.mail));
	}

	@Test
	public void codeDetailsShowAnAfternoonSendTimeOnThe24HourClock() throws Exception {
		// Built from a JSON extra with no server involved. The send time is 15:30 in local time,
		// which must print as 15 rather than 03 or 3.
		long sent = new GregorianCalendar(2024, Calendar.MAY, 6, 15, 30, 0).getTimeInMillis();
		JSONObject code = new JSONObject().put("inviteCode", "c1").put("userLoginName", "invite-eve@example.com")
				.put("sendTime", sent).put("useTime", JSONObject.NULL).put("status", 2);
		// The "codes" extra is a JSON string wrapping the array under its own "codes" key, as the
		// details screen reads it.
		Intent started = new Intent().putExtra("codes", new JSONObject().put("codes", new JSONArray().put(code)).toString());
		assertEquals("2024-05-06 15:30:00", rowText(detailList(started), 0, R.id.sendtime));
	}

	@Test
	public void inviteFriend2MarksRegisteredAddressesAndSendsAfterConfirming() throws Exception {
		// One address is registered before the screen opens and the other is not, so the
		// confirmation must tell them apart.
		server.addAccount("invite-dave@example.com", "secret1");
		Intent start = inviter("inviter2@example.com", "InviteFriend2");
		InviteFriend2Activity screen = Robolectric.buildActivity(InviteFriend2Activity.class, start).setup().get();
		awaitText(screen, R.id.inviteallnum, "5");
		addMail(screen, "invite-carol@example.com");
		addMail(screen, "invite-dave@example.com");

		screen.findViewById(R.id.invite2_compeltebtn).performClick();
		awaitDialog("确定发送");
		ListView mails = (ListView) screen.findViewById(R.id.maillist);
		// The confirmation list shows rows in the order the addresses were added, each with its
		// registration state.
		assertEquals("未注册", rowText(mails, 0, R.id.listregisttext));
		assertEquals("已注册", rowText(mails, 1, R.id.listregisttext));
		// Nothing is sent until the positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("邀请已发送");

		// opened again, the screen's code details show carol's code as sent
		InviteFriend2Activity again = Robolectric.buildActivity(InviteFriend2Activity.class, start).setup().get();
		awaitText(again, R.id.inviteallnum, "5");
		again.findViewById(R.id.invite2_detiallayout).performClick();
		ListView codes = detailList(awaitStarted(again));
		// The unregistered address holds the first code and the next code is unsent, so the
		// registered address took no code.
		assertEquals("invite-carol@example.com", rowText(codes, 0, R.id.mail));
		assertEquals("", rowText(codes, 1, R.id.mail));
	}

	@Test
	public void inviteFriend2ChecksAddressesAndRefusesMoreNewcomersThanCodes() throws Exception {
		Intent start = inviter("inviter3@example.com", "InviteFriend2");
		InviteFriend2Activity screen;
		// The same lock hold as above keeps the codes away while details is tapped.
		synchronized (server) {
			screen = Robolectric.buildActivity(InviteFriend2Activity.class, start).setup().get();
			screen.findViewById(R.id.invite2_detiallayout).performClick();
		}
		assertNull(shadowOf(screen).getNextStartedActivity());
		awaitText(screen, R.id.inviteallnum, "5");

		screen.findViewById(R.id.inviteaddbtn).performClick();
		// An empty address field gives a prompt dialog on the click itself, so the dialog is read
		// without waiting.
		assertEquals("请输入邀请人", latestDialogMessage());
		addMail(screen, "not-an-address");
		assertEquals("邮箱格式不正确", latestDialogMessage());

		// Six new addresses against five codes must be refused as too few codes.
		for (int i = 1; i <= 6; i++) {
			addMail(screen, "invite-new" + i + "@example.com");
		}
		screen.findViewById(R.id.invite2_compeltebtn).performClick();
		awaitDialog("你的邀请码不够");
	}

	/**
	 * A logged-in member of an organisation, switched to it, and the intent that the main screen
	 * starts for a page's "open" message to the screen, the only route to it.
	 */
	private static Intent inviter(String loginName, String target) throws Exception {
		String uid = server.addAccount(loginName, "secret1");
		String org = server.createOrganization("Org of " + loginName, "O", "Road 1", loginName);
		Intent mainIntent = login(loginName, "secret1");
		Reply switched = new Reply();
		// The organisation switch is a direct request. Reply.body() waits for it and requires
		// status 200.
		ServerRequestUtil.switchOrgServer(AppConfigure.getDefaultUrl(),
				new JSONObject().put("curUserUid", uid).put("willOrgUid", org).toString(), switched);
		switched.body();
		final WKFrameWebViewAcivity main = Robolectric.buildActivity(WKFrameWebViewAcivity.class, mainIntent).setup().get();
		// A non-null getUserInfo shows the main screen's info request has returned, and the test
		// waits for it before the page posts.
		await("the user info", new Callable<Boolean>() {
			public Boolean call() {
				return main.getUserInfo() != null;
			}
		});
		WKWebviewFragmentPage home = (WKWebviewFragmentPage) main.getFragmentManager().findFragmentById(R.id.firstpage);
		// The home fragment's WebView exposes its WebViewEventProxy under JS_INTERFACE_NAME, and
		// postFromPage calls it on a separate looper thread.
		postFromPage((WebViewEventProxy) shadowOf(home.webview).getJavascriptInterface(WKFrameWebView.JS_INTERFACE_NAME),
				"{\"type\":\"open\",\"content\":{\"target\":\"" + target + "\"}}");
		// postFromPage already idled the main looper, so the started intent is recorded and can be
		// read without waiting.
		return shadowOf(main).getNextStartedActivity();
	}

	private static void addMail(InviteFriend2Activity screen, String address) {
		((EditText) screen.findViewById(R.id.invitemailedit)).setText(address);
		screen.findViewById(R.id.inviteaddbtn).performClick();
	}

	/** Opens 邀请码明细 from the intent its caller started; returns its list. */
	private static ListView detailList(Intent started) {
		Activity detail = Robolectric.buildActivity(InvateDetialInfoActivity.class, started).setup().get();
		ViewGroup root = (ViewGroup) detail.findViewById(R.id.detial_root);
		// The details list is taken as the last child of detial_root.
		return (ListView) root.getChildAt(root.getChildCount() - 1);
	}

	private static String rowText(ListView list, int position, int id) {
		// row scrolls the position into view first, so rows beyond the visible ones can still be
		// read.
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private static void awaitText(final Activity screen, final int id, final String text) throws Exception {
		await(text + " on the screen", new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	private static void awaitDialog(final String message) throws Exception {
		await("the dialog " + message, new Callable<Boolean>() {
			public Boolean call() {
				// The null check covers the time before any dialog exists. Without it,
				// latestDialogMessage would pass null to shadowOf.
				return ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(latestDialogMessage());
			}
		});
	}

	private static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns a missing message into "null" instead of throwing, so the polling
		// comparison simply fails.
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
