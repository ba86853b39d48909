package com.garvalor.uap.bq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garvalor.uap.bq.activity.BackendTestBase;
import com.garvalor.uap.bq.activity.LoginActivity;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.provider.CusTokenProvider;
import com.garvalor.uap.bq.provider.CusYYMessageNotifyListener;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMProviderHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 启动: the app starts as Android starts it and the login screen shows the remembered user. The
 * stand-in is chosen in the server list first, so the login screen's requests stay on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends BackendTestBase {

	@Test
	public void startShowsLoginWithRememberedUser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric builds the application class named in the manifest before the test runs.
		assertTrue(app instanceof UAPMobileApplication);
		assertSame(app, UAPMobileApplication.getInstance());
		assertNotNull(YYIMChat.getInstance().getAppContext());
		assertTrue(YYIMProviderHandler.getInstance().getTokenProvider() instanceof CusTokenProvider);
		assertTrue(YYIMChatManager.getInstance().getYmSettings().getMessageNotifyListener()
				instanceof CusYYMessageNotifyListener);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The manifest's launcher activity must be LoginActivity.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume.
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

		// 记住密码, then 登录 stores the user and the password
		((EditText) login.findViewById(R.id.username)).setText("alice@example.com");
		((EditText) login.findViewById(R.id.pass)).setText("secret");
		// The remember box is ticked before login, so the login click saves the name and password.
		login.findViewById(R.id.outelogin).performClick();
		login.findViewById(R.id.login).performClick();
		// the stand-in knows no such user; its reply is stored on HttpHelper's thread
		assertEquals("用户名和密码错误", awaitDialog());

		// a new process keeps only what was saved
		AppConfigure.setUserName("");
		AppConfigure.setPassWord("");
		AppConfigure.setAutoLogin(false);
		Activity again = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals("alice@example.com", ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertEquals("secret", ((EditText) again.findViewById(R.id.pass)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.outelogin)).isChecked());
	}
}
