/*
 * Walks a member of a single organisation through the organisation screens. The info screen starts
 * on the personal space, and the switch screen lists the personal space followed by the
 * organisation. Picking the organisation sets the tenant uid, and leaving it returns to the
 * personal tenant. A switch refused under a replaced session cookie must keep the tenant; the
 * cookie is restored afterwards so that leaving still works. Each screen is built by hand from the
 * intent the previous one started, and results are passed back with receiveResult.
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.customconfig.AppConfigure;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;

/**
 * 组织信息, 切换组织 and 退出组织 against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest extends BackendTestBase {

	@Test
	public void switchToAnOrganizationShowsItAndLeavingReturnsToThePersonalTenant() throws Exception {
		server.addAccount("org-member@example.com", "secret1");
		// The uid returned here is the value the tenant uid must equal after the switch, and must
		// still equal after the refused switch.
		String orgUid = server.createOrganization("Garvalor Labs", "GL", "1 Harbour Road", "org-member@example.com");
		Intent mainIntent = login("org-member@example.com", "secret1");
		ActivityController<WKFrameWebViewAcivity> main = Robolectric
				.buildActivity(WKFrameWebViewAcivity.class, mainIntent).setup();

		OrganizationInfoActivity info = openOrganizationInfo(main.get());
		awaitName(info, "个人用户");
		info.findViewById(R.id.switcheorganizate).performClick();
		Intent switchIntent = awaitStarted(info);
		final SwitchOrganizationActivity switcher = Robolectric
				.buildActivity(SwitchOrganizationActivity.class, switchIntent).setup().get();
		ListView list = switchList(switcher);
		assertEquals("个人用户", rowName(list, 0));
		assertEquals("Garvalor Labs", rowName(list, 1));
		// Row 0, the personal space, starts ticked because the fresh session is in the personal
		// tenant.
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.organizationcheckbox)).isChecked());

		row(list, 1).findViewById(R.id.organizationcheckbox).performClick();
		// The switch reply is handled asynchronously; the test treats a non-null Organization
		// field on the switcher as the sign that it has been handled before checking the toast and
		// tenant.
		await("the switch reply", new Callable<Boolean>() {
			public Boolean call() {
				return switcher.Organization != null;
			}
		});
		assertEquals("组织切换成功", ShadowToast.getTextOfLatestToast());
		assertEquals(orgUid, AppConfigure.getTenantUid());
		switcher.findViewById(R.id.switchorganization_back_btn).performClick();
		// Screens built separately are not linked, so the switcher's result code and intent are
		// handed to the info screen by hand; the three fields checked next come from that result.
		shadowOf(info).receiveResult(switchIntent, shadowOf(switcher).getResultCode(),
				shadowOf(switcher).getResultIntent());
		assertEquals("Garvalor Labs", text(info, R.id.organizationname));
		assertEquals("GL", text(info, R.id.organizationnameshort));
		assertEquals("1 Harbour Road", text(info, R.id.organizationdescript));

		// a switch the server refuses, here for a session that has ended, is told as failed and
		// leaves the tenant as it was
		info.findViewById(R.id.switcheorganizate).performClick();
		// A new switch screen is built from the next started intent instead of reusing the first
		// switcher.
		ListView again = switchList(Robolectric.buildActivity(SwitchOrganizationActivity.class, awaitStarted(info))
				.setup().get());
		// The live session is saved so it can be put back before leaving the organisation, which
		// needs a session the server accepts.
		String session = AppConfigure.getAppCookies();
		// A token the server does not know makes it refuse the switch.
		AppConfigure.setAppCookies("BQC_TOKEN=ended;&&");
		row(again, 0).findViewById(R.id.organizationcheckbox).performClick();
		awaitToast("组织切换失败");
		assertEquals(orgUid, AppConfigure.getTenantUid());
		AppConfigure.setAppCookies(session);

		// 退出组织 on the same screen leaves the organisation it now shows
		info.findViewById(R.id.exitorganization).performClick();
		// Confirms the exit dialog through its positive button; the success message then arrives
		// in a second dialog, which becomes the latest one checked below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitName(info, "个人用户");
		assertEquals("退出组织成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(BackendServer.PERSONAL_TENANT, AppConfigure.getTenantUid());

		// back on the main screen the home page is loaded again for the new organisation
		info.findViewById(R.id.organization_back_btn).performClick();
		// Running pause, stop and restart makes the main screen go through its restart path, where
		// the home page must be loaded again with the page-parameter-url it was started with.
		main.pause().stop().restart();
		assertEquals(mainIntent.getStringExtra("page-parameter-url"),
				shadowOf(homePage(main.get().findViewById(R.id.firstpage))).getLastLoadedUrl());
	}

	/** Opens 组织信息 from the 我的 tab of the main screen. */
	private static OrganizationInfoActivity openOrganizationInfo(WKFrameWebViewAcivity main) throws Exception {
		// The tab asks for the user info before it has its views; hold the stand-in's reply until
		// it has them, as a network's delay does.
		synchronized (server) {
			// Idling the main looper inside the lock lets the tab build its views while the
			// server's reply is still held back.
			main.findViewById(R.id.ll_more).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The avatar getting a drawable is the sign the test waits on that the user info has been
		// applied to the tab.
		final ImageButton photo = (ImageButton) main.findViewById(R.id.perinfoiamge);
		await("the user info", new Callable<Boolean>() {
			public Boolean call() {
				return photo.getDrawable() != null;
			}
		});
		main.findViewById(R.id.organizationlayoyt).performClick();
		return Robolectric.buildActivity(OrganizationInfoActivity.class, awaitStarted(main)).setup().get();
	}

	/** The list of 切换组织 once it shows the personal space and the one organisation. */
	private static ListView switchList(SwitchOrganizationActivity switcher) throws Exception {
		ViewGroup root = (ViewGroup) switcher.findViewById(R.id.switchorgation);
		// The list is taken as the last child of the switchorgation layout rather than found by
		// its own id.
		final ListView list = (ListView) root.getChildAt(root.getChildCount() - 1);
		await("the organisation list", new Callable<Boolean>() {
			public Boolean call() {
				// Two rows are expected: the personal space and the one organisation created in
				// the test. A null adapter or any other count keeps the wait going.
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		return list;
	}

	private static void awaitName(final OrganizationInfoActivity info, final String name) throws Exception {
		await("organisation " + name, new Callable<Boolean>() {
			public Boolean call() {
				// The name is loaded asynchronously, so the text is re-read on every check until
				// it equals the expected name.
				return name.equals(text(info, R.id.organizationname));
			}
		});
	}

	/**
	 * Depth-first search for the first WebView: the view itself is checked first, then each child
	 * in order. It returns null when the subtree holds none, for example a leaf TextView.
	 */
	private static WebView homePage(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView page = homePage(((ViewGroup) view).getChildAt(i));
				if (page != null) {
					return page;
				}
			}
		}
		return null;
	}

	private static String rowName(ListView list, int position) {
		// Reads the organisation name shown in the list row at the given position.
		return ((TextView) row(list, position).findViewById(R.id.organizationnametext)).getText().toString();
	}
}
