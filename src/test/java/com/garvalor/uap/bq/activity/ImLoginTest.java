/*
 * Checks two sides of the main screen's instant messaging. The first starts an ImServer that
 * shares the TokenStore with BackendServer, points the SDK at it, logs in, and builds the main
 * screen. It then polls until the chat manager reports a connection and matches the stored uid and
 * token; its finally block logs out and waits for the connection to clear before stopping the
 * server. The second builds the main screen from the notification listener's intent and checks the
 * message tab stays selected through a restart, a repeated intent and an empty result.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.provider.CusYYMessageNotifyListener;
import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.ImServerTestBase;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.im.ImServer;

/**
 * The main screen's IM login: userLoginInfo gives the uid, messageToken the token, and the SDK
 * logs in to the IM server stand-in, which checks the token the backend issued.
 */
@RunWith(RobolectricTestRunner.class)
public class ImLoginTest extends BackendTestBase {

	@Test
	public void mainScreenLogsIntoImWithTheTokenIssuedForTheUser() throws Exception {
		// The static tokens store is shared with the backend, so a token the backend issued passes
		// tokens.check here.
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
			// The uid stored by the main screen, the token it fetched and the SDK session's user
			// must all match the account just added.
			assertEquals(uid, AppConfigure.getUserId());
			assertTrue(tokens.check(uid, AppConfigure.getImToken()));
			assertEquals(uid, YYIMSessionManager.getInstance().getUserId());
		} finally {
			// The logout and the wait for the connection to clear come before im.stop, so no
			// connection remains to a server that is gone.
			YYIMChatManager.getInstance().logout();
			await("the IM logout", new Callable<Boolean>() {
				public Boolean call() {
					return JUMPManager.getInstance().getConnection() == null;
				}
			});
			im.stop();
		}
	}

	@Test
	public void aMessageNotificationOpensTheMessageTabThatCanBeLeftAndReturnedTo() throws Exception {
		server.addAccount("note@example.com", "secret1");
		login("note@example.com", "secret1");
		// The listener's intent is built with a null argument, and only that intent is used to
		// open the screen.
		Intent open = new CusYYMessageNotifyListener().getNotificationResponse(null);
		ActivityController<WKFrameWebViewAcivity> main = Robolectric.buildActivity(WKFrameWebViewAcivity.class, open).setup();
		assertTrue(main.get().findViewById(R.id.ll_message).isSelected());

		// A full pause-to-resume round trip, then the same intent again through newIntent, before
		// the result arrives.
		main.pause().stop().restart().start().resume();
		main.newIntent(open);
		// a result from a screen the message page opened, with no home page made yet
		main.get().onActivityResult(1, Activity.RESULT_CANCELED, null);
		assertTrue(main.get().findViewById(R.id.ll_message).isSelected());
	}
}
