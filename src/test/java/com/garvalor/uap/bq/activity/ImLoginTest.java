package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.im.ImServer;

/**
 * The main screen's IM login: userLoginInfo gives the uid, messageToken the token, and the SDK
 * logs in to the IM server stand-in, which checks the token the backend issued.
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest extends BackendTestBase {

	@Test
	public void mainScreenLogsIntoImWithTheTokenIssuedForTheUser() throws Exception {
		ImServer im = new ImServer(tokens);
		im.start(0, 0);
		try {
			YYIMPreferenceConfig prefs = YYIMPreferenceConfig.getInstance();
			String http = "http://127.0.0.1:" + im.getHttpPort();
			prefs.setString("IM_SERVER", "127.0.0.1");
			prefs.setString("IM_SERVER_PORT", String.valueOf(im.getTcpPort()));
			prefs.setString("IM_SERVER_NAME", ImServer.SERVICE_NAME);
			prefs.setString("FILE_SERVER", http + ImServer.FILE_PATH);
			prefs.setInt("SERVLET_PORT", im.getHttpPort());
			prefs.setString("MESSAGE_VERSION_SERVER", http + ImServer.VERSION_PATH);
			prefs.setString("MODIFY_PASSWORD_SERVLET", http + ImServer.USER_PATH);
			String uid = server.addAccount("im@example.com", "secret1");

			Robolectric.buildActivity(WKFrameWebViewAcivity.class, login("im@example.com", "secret1")).setup();
			await("the IM login", new Callable<Boolean>() {
				public Boolean call() {
					return YYIMChatManager.getInstance().isConnected();
				}
			});
			assertEquals(uid, AppConfigure.getUserId());
			assertTrue(tokens.check(uid, AppConfigure.getImToken()));
			assertEquals(uid, YYIMSessionManager.getInstance().getUserId());
		} finally {
			YYIMChatManager.getInstance().logout();
			await("the IM logout", new Callable<Boolean>() {
				public Boolean call() {
					return JUMPManager.getInstance().getConnection() == null;
				}
			});
			im.stop();
		}
	}
}
