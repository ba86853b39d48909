package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * 服务器设置: add, choose, modify and delete servers; the list is kept in the saved configuration.
 * The stand-in is chosen in the list first, so the login screen's request stays on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerActivityTest extends BackendTestBase {
	private static final String NAME = AppConfigure.APP_CONTEXT_SERVICE_LIST_NAME;
	private static final String URL = AppConfigure.APP_CONTEXT_SERVICE_LIST_URL;
	private static final String TYPE = AppConfigure.APP_CONTEXT_SERVICE_LIST_TYPE;
	private static final String RESERVE = AppConfigure.APP_CONTEXT_SERVICE_LIST_RESERVE;

	@Test
	public void addChooseModifyAndDeleteServers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.settingbutton).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		// The controller is kept so the screen can be restarted after the edit.
		ActivityController<ServerActivity> screen = Robolectric.buildActivity(ServerActivity.class, open).setup();
		ServerActivity servers = screen.get();
		ListView list = (ListView) servers.findViewById(R.id.server_list);

		// the two servers the app comes with, then the stand-in the base class added
		assertEquals(3, list.getAdapter().getCount());
		addServer(servers, "Office", "office.example:8080");
		addServer(servers, "Portal", "https://portal.example/login.html");
		addServer(servers, "Old", "old.example");
		assertEquals(6, list.getAdapter().getCount());
		// an address without a scheme gets http://; one ending in html is a portal login page (type 1)
		JSONObject added = AppConfigure.getServers().getJSONObject(4);
		assertEquals("https://portal.example/login.html", added.getString(URL));
		assertEquals(1, added.getInt(TYPE));
		assertEquals("http://old.example", AppConfigure.getServers().getJSONObject(5).getString(URL));

		// choose the office server by its row
		list.performItemClick(row(list, 3), 3, 3);
		assertEquals("http://office.example:8080", AppConfigure.getDefaultUrl());

		// 修改 (context menu item 1) opens the edit screen for that row
		chooseFromContextMenu(list, 4, "修改");
		Intent modify = shadowOf(servers).getNextStartedActivity();
		assertEquals(ModifyServerActivity.class.getName(), modify.getComponent().getClassName());
		ModifyServerActivity edit = Robolectric.buildActivity(ModifyServerActivity.class, modify).setup().get();
		assertEquals("Portal", ((EditText) edit.findViewById(R.id.modifyservername)).getText().toString());
		((EditText) edit.findViewById(R.id.modifyservername)).setText("Portal 2");
		((EditText) edit.findViewById(R.id.modifyserveraddress)).setText("http://portal2.example/");
		edit.findViewById(R.id.modifyservercompeltebtn).performClick();
		assertTrue(edit.isFinishing());
		// Restarting the screen makes the list show the edited configuration.
		screen.pause().stop().restart();
		assertEquals("Portal 2", ((TextView) row(list, 4).findViewById(R.id.sername)).getText().toString());

		// 删除 (context menu item 0) on the last row
		chooseFromContextMenu(list, 5, "删除");
		assertEquals(5, list.getAdapter().getCount());

		// what was saved comes back on the next start
		AppConfigure.load(app);
		JSONArray saved = AppConfigure.getServers();
		assertEquals(5, saved.length());
		// RESERVE is false on the first server and true only on the chosen office server among
		// those checked.
		assertFalse(saved.getJSONObject(0).getBoolean(RESERVE));
		JSONObject office = saved.getJSONObject(3);
		assertEquals("Office", office.getString(NAME));
		assertEquals("http://office.example:8080", office.getString(URL));
		assertEquals(0, office.getInt(TYPE));
		assertTrue(office.getBoolean(RESERVE));
		JSONObject portal = saved.getJSONObject(4);
		assertEquals("Portal 2", portal.getString(NAME));
		assertEquals("http://portal2.example/", portal.getString(URL));
		assertEquals(0, portal.getInt(TYPE));
		assertFalse(portal.getBoolean(RESERVE));
		// The chosen default survives the reload.
		assertEquals("http://office.example:8080", AppConfigure.getDefaultUrl());
	}
}
