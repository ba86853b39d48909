/*
 * Checks the personal info screen end to end. Each of the first three tests logs a new account in,
 * opens the screen from the avatar on the main screen's 我的 tab, edits something, and reads the
 * result back from the server through ServerRequestUtil. openPersonInfo stores the account uid,
 * the main screen and the intent that opened the info screen. serverFullUser and the hand-back of
 * results to the main screen rely on those fields, so openPersonInfo must run first. The last two
 * tests use a session token the server does not know, to check that refused saves and early taps
 * change nothing.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.ServerRequestUtil;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.BackendServer;

/**
 * 个人信息: sex, nickname, contact, avatar and password, each checked on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoSetTest extends BackendTestBase {

	/**
	 * Set by openPersonInfo; serverFullUser builds its server path from it.
	 */
	private String uid;
	private WKFrameWebViewAcivity main;
	/**
	 * The intent the main screen started for the info screen. Its userInfo extra is reused for the
	 * contact screen, and it identifies the result handed back to main.
	 */
	private Intent personInfoIntent;

	@Test
	public void sexNicknameAndContactReachTheServer() throws Exception {
		final PersonInfoSetActivity info = openPersonInfo("person-info@example.com");

		info.findViewById(R.id.sexlayoyt).performClick();
		// The sex choices appear in a popup window, so the option is looked up in the
		// application's latest popup.
		latestPopup().getContentView().findViewById(R.id.man_select).performClick();
		assertEquals("男", text(info, R.id.personsextext));
		// the saved user comes back and is what the nickname screen gets
		await("the saved user on the screen", new Callable<Boolean>() {
			public Boolean call() {
				// userFullInfo is a private field read by reflection. The wait ends once it holds
				// the saved user with sex 1, which the server check at the end of this test also
				// expects after picking 男.
				JSONObject fullUser = ReflectionHelpers.getField(info, "userFullInfo");
				return fullUser.toString().contains("\"sex\":1");
			}
		});

		info.findViewById(R.id.nicknamelayoyt).performClick();
		// The nickname screen is built from the intent the info screen started, so it receives
		// what the info screen passes.
		Intent nickIntent = awaitStarted(info);
		ModifyNickNameActivity nick = Robolectric.buildActivity(ModifyNickNameActivity.class, nickIntent).setup().get();
		((EditText) nick.findViewById(R.id.modifysurnameedittext)).setText("小明");
		nick.findViewById(R.id.modifysurname_compeltebtn).performClick();
		// The test waits until the screen is finishing before reading its result code and intent.
		awaitFinishing(nick);
		// handed back with result code 10000
		shadowOf(info).receiveResult(nickIntent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		assertEquals("小明", text(info, R.id.personnicknametext));

		// no screen of the app opens it; a caller passes what the nickname screen gets
		Intent contactIntent = new Intent(RuntimeEnvironment.getApplication(), ModifyContactActivity.class)
				.putExtra("userInfo", personInfoIntent.getStringExtra("userInfo"))
				.putExtra("userFullInfo", serverFullUser().toString());
		// The full user is fetched from the server now, so the contact screen starts from the sex
		// and nickname already saved.
		ModifyContactActivity contact = Robolectric.buildActivity(ModifyContactActivity.class, contactIntent).setup().get();
		((EditText) contact.findViewById(R.id.modifycontactedittext)).setText("13800000000");
		contact.findViewById(R.id.modifycontact_compeltebtn).performClick();
		awaitFinishing(contact);
		// The toast confirms the save, and waiting for the screen to finish ensures the server has
		// replied before the read-back below.
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// All three edits are read back from a single server fetch; the contact number is stored
		// in the user's description field.
		JSONObject user = serverFullUser().getJSONObject("user");
		assertEquals(1, user.getInt("sex"));
		assertEquals("小明", user.getString("nickName"));
		assertEquals("13800000000", user.getString("description"));
	}

	@Test
	public void albumPictureIsCroppedUploadedAndHandedBack() throws Exception {
		PersonInfoSetActivity info = openPersonInfo("person-avatar@example.com");

		info.findViewById(R.id.personsetnext).performClick();
		latestPopup().getContentView().findViewById(R.id.frompicture).performClick();
		Intent album = awaitStarted(info);
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// A 60×40 PNG is written to the cache directory and returned as the album result, because
		// no picker app runs under Robolectric.
		File picture = new File(info.getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// After receiving the album picture, the info screen starts the crop screen next.
		Intent crop = awaitStarted(info);
		ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, crop).setup().get();
		clip.findViewById(R.id.okBtn).performClick();
		// The cropped file's path is read before the result is passed on, so it can be matched
		// against bitmap descriptions below.
		String cropPath = shadowOf(clip).getResultIntent().getStringExtra("crop_image");
		shadowOf(info).receiveResult(crop, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
		Bitmap shown = avatar(info, R.id.personsetnext);
		// Robolectric bitmaps decoded from a file carry the file path in their description, so
		// containment shows the avatar came from the cropped file. The description is also the
		// failure message.
		assertTrue(shadowOf(shown).getDescription(), shadowOf(shown).getDescription().contains(cropPath));

		// The upload runs asynchronously; headPhotoUrl is null on the server until it completes.
		await("the avatar on the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !serverFullUser().getJSONObject("user").isNull("headPhotoUrl");
			}
		});
		String photoUrl = serverFullUser().getJSONObject("user").getString("headPhotoUrl");
		// The picture is downloaded from the served URL and decoded, so its size can be compared
		// with the bitmap shown on screen.
		Bitmap served = BitmapFactory.decodeStream(new URL(photoUrl).openStream());
		assertEquals(shown.getWidth(), served.getWidth());
		assertEquals(shown.getHeight(), served.getHeight());

		// 返回: the cropped picture goes back to the settings tab with result code 10000
		info.findViewById(R.id.person_set_back_btn).performClick();
		assertTrue(info.isFinishing());
		// The info screen's result goes to main with the intent main started it with, so main
		// treats it as the info screen's reply.
		shadowOf(main).receiveResult(personInfoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		Bitmap tab = avatar(main, R.id.perinfoiamge);
		assertTrue(shadowOf(tab).getDescription(), shadowOf(tab).getDescription().contains(cropPath));
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		PersonInfoSetActivity info = openPersonInfo("person-password@example.com");

		info.findViewById(R.id.modifylayoyt).performClick();
		ModifyPassWordActivity password = Robolectric.buildActivity(ModifyPassWordActivity.class,
				awaitStarted(info)).setup().get();
		// The dialog message reports the outcome. The password itself is then proven by logging in
		// directly, bypassing the screens.
		assertEquals("密码修改成功", changePassword(password, "secret1", "secret2", "secret2"));

		assertEquals("{\"body\":\"登录成功\"}", loginReply("person-password@example.com", "secret2"));
		// The old password must now be refused; the server answers a refused login with the bare
		// text error.
		assertEquals("error", loginReply("person-password@example.com", "secret1"));
	}

	@Test
	public void passwordChangeRefusesAMismatchAndAWrongOldPassword() throws Exception {
		server.addAccount("person-refuse@example.com", "secret1");
		login("person-refuse@example.com", "secret1");
		Reply userInfo = new Reply();
		// The password screen is opened directly, with the userInfo object taken from the
		// simple-info reply and no info screen in between.
		ServerRequestUtil.userSimpleInfoServerRequest(AppConfigure.getDefaultUrl(), null, userInfo);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyPassWordActivity.class)
				.putExtra("userInfo", new JSONObject(userInfo.body()).getJSONObject("userInfo").toString());
		ModifyPassWordActivity password = Robolectric.buildActivity(ModifyPassWordActivity.class, intent).setup().get();

		// The mismatch and the wrong old password each get their own message. The login with
		// secret1 afterwards shows that neither attempt changed the password.
		assertEquals("两次输入密码不一致", changePassword(password, "secret1", "secret2", "secret3"));
		assertEquals("密码修改失败", changePassword(password, "wrong", "secret2", "secret2"));
		assertEquals("{\"body\":\"登录成功\"}", loginReply("person-refuse@example.com", "secret1"));
	}

	@Test
	public void refusedSavesKeepTheNicknameAndContactScreensOpen() throws Exception {
		// a session the server does not know
		AppConfigure.setAppCookies("BQC_TOKEN=ended;&&");
		// One intent serves both edit screens. userFullInfo carries only empty user and
		// userRegInfo objects, which is enough for the screens to try a save.
		Intent intent = new Intent()
				.putExtra("userInfo", "{\"uid\":\"u1\",\"tenantUid\":\"" + BackendServer.PERSONAL_TENANT + "\"}")
				.putExtra("userFullInfo", "{\"user\":{},\"userRegInfo\":{}}");

		ModifyNickNameActivity nick = Robolectric.buildActivity(ModifyNickNameActivity.class, intent).setup().get();
		((EditText) nick.findViewById(R.id.modifysurnameedittext)).setText("小明");
		nick.findViewById(R.id.modifysurname_compeltebtn).performClick();
		// The two screens report the refusal differently: the nickname screen with 修改失败, the
		// contact screen with 未登录.
		awaitToast("修改失败");
		// A refused save must not close the screen.
		assertFalse(nick.isFinishing());

		ModifyContactActivity contact = Robolectric.buildActivity(ModifyContactActivity.class, intent).setup().get();
		((EditText) contact.findViewById(R.id.modifycontactedittext)).setText("13800000000");
		contact.findViewById(R.id.modifycontact_compeltebtn).performClick();
		awaitToast("未登录");
		assertFalse(contact.isFinishing());
	}

	@Test
	public void tapsBeforeTheFullUserArrivesOpenAndSaveNothing() throws Exception {
		// a session the server does not know: the full user never arrives
		AppConfigure.setAppCookies("BQC_TOKEN=ended;&&");
		// Only userInfo is passed. With an unknown session the full user never arrives, so
		// userFullInfo stays null for the taps below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoSetActivity.class)
				.putExtra("userInfo", "{\"uid\":\"u1\",\"tenantUid\":\"" + BackendServer.PERSONAL_TENANT + "\"}");
		PersonInfoSetActivity info = Robolectric.buildActivity(PersonInfoSetActivity.class, intent).setup().get();

		info.findViewById(R.id.nicknamelayoyt).performClick();
		info.findViewById(R.id.sexlayoyt).performClick();
		latestPopup().getContentView().findViewById(R.id.man_select).performClick();
		// The nickname tap is the one that would start an activity; nothing started shows that
		// both taps were ignored.
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	/**
	 * Logs in, opens the 我的 tab and taps the avatar there, as a user does; returns the person
	 * info screen once it holds the full user.
	 */
	private PersonInfoSetActivity openPersonInfo(String loginName) throws Exception {
		// Each test registers its own login name; the returned uid is kept for serverFullUser.
		uid = server.addAccount(loginName, "secret1");
		main = Robolectric.buildActivity(WKFrameWebViewAcivity.class, login(loginName, "secret1")).setup().get();
		main.findViewById(R.id.ll_more).performClick();
		// Idling runs the work posted by the tab click before the test looks at the tab's views.
		shadowOf(Looper.getMainLooper()).idle();
		final ImageButton avatar = (ImageButton) main.findViewById(R.id.perinfoiamge);
		await("the user on the tab", new Callable<Boolean>() {
			public Boolean call() {
				return avatar.getDrawable() != null;
			}
		});
		avatar.performClick();
		personInfoIntent = awaitStarted(main);
		final PersonInfoSetActivity info = Robolectric.buildActivity(PersonInfoSetActivity.class, personInfoIntent)
				.setup().get();
		await("the full user", new Callable<Boolean>() {
			public Boolean call() {
				// The screen fetches the full user after it opens, so the test waits for the
				// private field to be filled.
				return ReflectionHelpers.getField(info, "userFullInfo") != null;
			}
		});
		return info;
	}

	/** The user as the server has it now (fullUserInfo). */
	private JSONObject serverFullUser() throws Exception {
		Reply reply = new Reply();
		// The user is addressed as the personal tenant uid, a slash, then the account uid; the
		// reply body is JSON with a user object.
		ServerRequestUtil.userFullInfoServer(AppConfigure.getDefaultUrl(), null,
				BackendServer.PERSONAL_TENANT + "/" + uid, reply);
		return new JSONObject(reply.body());
	}

	private static String loginReply(String loginName, String password) throws Exception {
		Reply reply = new Reply();
		ServerRequestUtil.loginServer(AppConfigure.getDefaultUrl(),
				new JSONObject().put("email", loginName).put("password", password).toString(), reply);
		return reply.body();
	}

	/** Fills in the password screen and sends it; returns the message of the dialog it shows. */
	private static String changePassword(ModifyPassWordActivity screen, String old, String now, String again)
			throws Exception {
		((EditText) screen.findViewById(R.id.oldpassword)).setText(old);
		((EditText) screen.findViewById(R.id.newpassword)).setText(now);
		((EditText) screen.findViewById(R.id.secondpassword)).setText(again);
		screen.findViewById(R.id.modifypass_compeltebtn).performClick();
		String message = awaitDialog();
		// The dialog is dismissed after its message is read, so the next call reads a new one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		return message;
	}

	private static void awaitFinishing(final Activity screen) throws Exception {
		await(screen.getClass().getSimpleName() + " to close", new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	private static PopupWindow latestPopup() {
		// Popups are tracked by the application's shadow, not by the activity that showed them.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static Bitmap avatar(Activity screen, int id) {
		// The cast to BitmapDrawable fails if the button holds any other kind of drawable.
		return ((BitmapDrawable) ((ImageButton) screen.findViewById(id)).getDrawable()).getBitmap();
	}
}
