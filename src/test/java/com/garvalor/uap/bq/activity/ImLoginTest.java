package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.ImServerTestBase;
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
			ImServerTestBase.pointSdkAt(im);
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
