package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.control.AddServerPopupWindow;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.TokenStore;
import standin.backend.BackendServer;

/**
 * Starts the backend stand-in once on a free loopback port and, before each test, selects it in
 * the server list as a user does: add its address through the popup, tap its row.
 */
public abstract class BackendTestBase {

	protected static final TokenStore tokens = new TokenStore();

	protected static BackendServer server;

	@Before
	public void selectStandInServer() throws Exception {
		if (server == null) {
			server = new BackendServer(tokens);
			server.start(0);
		}
		String address = "http://127.0.0.1:" + server.getPort();
		// as LoginActivity loads it before its 服务器设置 button opens the list
		AppConfigure.load(RuntimeEnvironment.getApplication());
		ServerActivity servers = Robolectric.buildActivity(ServerActivity.class).setup().get();
		int position = indexOf(address);
		if (position < 0) {
			addServer(servers, "stand-in", address);
			position = indexOf(address);
		}
		ListView list = (ListView) servers.findViewById(R.id.server_list);
		list.performItemClick(row(list, position), position, position);
		AppConfigure.setAppCookies(null);
	}

	private static int indexOf(String address) throws Exception {
		JSONArray servers = AppConfigure.getServers();
		for (int i = 0; i < servers.length(); i++) {
			if (address.equals(servers.getJSONObject(i).getString(AppConfigure.APP_CONTEXT_SERVICE_LIST_URL))) {
				return i;
			}
		}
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
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void chooseFromContextMenu(ListView list, int row, String title) {
		assertTrue(row(list, row).performLongClick());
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
		final Intent[] started = new Intent[1];
		await("a screen started from " + from.getClass().getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}
}
