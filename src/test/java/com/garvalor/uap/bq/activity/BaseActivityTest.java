/*
 * Builds OrganizationInfoActivity from a userInfo extra, taps the organisation switch to capture
 * the intent it starts, then feeds that same intent back twice with the same reply and only the
 * result code changed. The organisation name label is the probe. It must keep its earlier text for
 * RESULT_OK and turn to the personal-user text for 10000, because the reply describes an
 * organisation whose tenant is "null".
 */
package com.garvalor.uap.bq.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garvalor.uap.bq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * BaseActivity hands a child screen's result code 10000 to onCallback, and no other code.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void resultCode10000GoesToOnCallback() {
		// The userInfo JSON holds only uid and tenantUid, which is all this screen needs to set up
		// here.
		Intent open = new Intent().putExtra("userInfo", "{\"uid\":\"u1\",\"tenantUid\":\"t1\"}");
		OrganizationInfoActivity info = Robolectric.buildActivity(OrganizationInfoActivity.class, open).setup().get();
		info.findViewById(R.id.switcheorganizate).performClick();
		Intent switchOrg = shadowOf(info).getNextStartedActivity();
		TextView name = (TextView) info.findViewById(R.id.organizationname);
		// The label text is read before any result, so the RESULT_OK check compares against the
		// screen's own starting text.
		String before = name.getText().toString();
		// what SwitchOrganizationActivity returns after switching to the personal account
		Intent reply = new Intent().putExtra("context",
				"{\"Organization\":\"{\\\"tenant\\\":\\\"null\\\",\\\"tenantRegInfo\\\":\\\"null\\\"}\"}");

		shadowOf(info).receiveResult(switchOrg, Activity.RESULT_OK, reply);
		assertEquals(before, name.getText().toString());
		// Same intent and reply as above, so the change can come only from the code 10000.
		shadowOf(info).receiveResult(switchOrg, 10000, reply);
		assertEquals("个人用户", name.getText().toString());
	}
}
