package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.bq.util.WebViewEventProxy;
import com.garvalor.uap.bq.control.AddServerPopupWindow;
import com.garvalor.uap.bq.customconfig.AppConfigure;
import com.garvalor.uap.bq.server.HttpHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TokenStore;
import standin.backend.BackendServer;

/**
 * Starts the backend stand-in once on a free loopback port and, before each test, selects it in
 * the server list as a user does: add its address through the popup, tap its row.
 */
public abstract class BackendTestBase {

	/**
	 * Static, so all tests and the one server share the same tokens.
	 */
	protected static final TokenStore tokens = new TokenStore();

	protected static BackendServer server;

	@Before
	public void selectStandInServer() throws Exception {
		// Started once per JVM and kept running; port 0 lets the system choose a free port.
		if (server == null) {
			server = new BackendServer(tokens);
			server.start(0);
		}
		String address = "http://127.0.0.1:" + server.getPort();
		// as LoginActivity loads it before its 服务器设置 button opens the list
		AppConfigure.load(RuntimeEnvironment.getApplication());
		// no session of an earlier test: the list saves the configuration, and LoginActivity
		// reloads its cookie from there
		AppConfigure.setAppCookies(null);
		ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
		// Added only once; later tests find the row already saved in the list.
		int position = indexOf(address);
		if (position < 0) {
			addServer(servers, "stand-in", address);
			position = indexOf(address);
		}
		ListView list = (ListView) servers.findViewById(R.id.server_list);
		// performItemClick needs the row's view, so it is first scrolled into view.
		list.performItemClick(row(list, position), position, position);
	}

	private static int indexOf(String address) throws Exception {
		JSONArray servers = AppConfigure.getServers();
		for (int i = 0; i < servers.length(); i++) {
			if (address.equals(servers.getJSONObject(i).getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL))) {
				return i;
			}
		}
		// -1 when no saved server has this address.
		return -1;
	}

	/** Adds a server through ServerActivity's popup. */
	static void addServer(ServerActivity servers, String name, String address) {
		servers.findViewById(R.id.add_server_btn).performClick();
		AddServerPopupWindow popup = (AddServerPopupWindow) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.serverName.setText(name);
		popup.serverAddress.setText(address);
		popup.getContentView().findViewById(R.id.addserverbtn).performClick();
		assertFalse(popup.isShowing());
	}

	/** The row at position, scrolled into view. */
	static View row(ListView list, int position) {
		// After selecting and idling, the row has a child view. Its index counts from the first
		// visible row.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void chooseFromContextMenu(ListView list, int row, String title) {
		assertTrue(row(list, row).performLongClick());
		// The long click opened this context menu as the latest dialog.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(items.getAdapter().getItem(i).toString())) {
				shadowOf(items).performItemClick(i);
				return;
			}
		}
		throw new AssertionError("no context menu item " + title);
	}

	/**
	 * Runs the main looper until the condition holds: replies arrive on HttpHelper's threads and
	 * reach the screens through runOnUiThread.
	 */
	protected static void await(String what, Callable<Boolean> condition) throws Exception {
		// 15 seconds in all. Idling before each check runs what other threads posted; the 20 ms
		// sleep gives those threads time to reply.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the next screen the activity starts. */
	protected static Intent awaitStarted(final Activity from) throws Exception {
		// An array so the anonymous Callable can hand the intent out.
		final Intent[] started = new Intent[1];
		await("a screen started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// Taking the next started activity removes it, so each started screen is returned
				// once.
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Types into a field of a screen. */
	protected static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/** The text of a view of a screen. */
	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Waits until the latest toast shows the text. */
	protected static void awaitToast(final String text) throws Exception {
		await("the toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Waits for a shown dialog and returns its message. */
	protected static String awaitDialog() throws Exception {
		await("a dialog", new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Posts a message as a page does with WKFrameworkNative.postMessage(json): the WebView runs
	 * the call on its JavaBridge thread, which has a looper of its own. Then runs what it posted
	 * to the main thread.
	 */
	protected static void postFromPage(final WebViewEventProxy page, final String json) throws Exception {
		HandlerThread bridge = new HandlerThread("JavaBridge");
		bridge.start();
		// A failure on the bridge thread would be lost; it is kept and rethrown on the test
		// thread.
		final Throwable[] failure = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		new Handler(bridge.getLooper()).post(new Runnable() {
			public void run() {
				try {
					page.postMessage(json);
				} catch (Throwable t) {
					failure[0] = t;
				} finally {
					done.countDown();
				}
			}
		});
		assertTrue("postMessage returned", done.await(15, TimeUnit.SECONDS));
		// A new bridge thread each call, ended once its call is done.
		bridge.quit();
		if (failure[0] != null) {
			throw new AssertionError("postMessage " + json + " failed", failure[0]);
		}
		// Runs what postMessage posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in on the login screen as a user does; returns the intent of the main screen it opens. */
	protected static Intent login(String loginName, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(loginName);
		((EditText) login.findViewById(R.id.pass)).setText(password);
		login.findViewById(R.id.login).performClick();
		return awaitStarted(login);
	}

	/** Takes the reply to a request the test sends itself through ServerRequestUtil. */
	protected static class Reply implements HttpHelper.IHttpResponse {
		private volatile int status;
		private volatile String body;

		public void onHttpReceive(int status, String body, String cookies) {
			// Status is set before body: the test sees body as the sign of a reply, and volatile
			// ordering then makes status visible too.
			this.status = status;
			this.body = body;
		}

		/** Waits for the reply; returns its body, which must have come with status 200. */
		public String body() throws Exception {
			await("a reply", new Callable<Boolean>() {
				public Boolean call() {
					return body != null;
				}
			});
			// On a wrong status, the body is shown as the failure message.
			assertEquals(body, 200, status);
			return body;
		}
	}
}
