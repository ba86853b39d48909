/*
 * Checks that starting the SDK with the application context keeps the first context across
 * repeated init calls, and that values set through YYIMSettings are written to shared preferences.
 * The main test runs through one shared SDK state in order: init, the app and enterprise key
 * split, reminder settings kept per user, then auto-login allowed until the session is cleared. A
 * second test expects init with no context to throw YYIMIllegalAppStateException. Robolectric
 * supplies the application and working SharedPreferences.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.exception.YYIMIllegalAppStateException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starting the SDK as the app does, and the settings it keeps in its preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class YYIMChatTest {

    @Test
    public void initKeepsAppContextAndSettingsArePersisted() {
        YYIMChat.getInstance().init(RuntimeEnvironment.getApplication());
        // The context is captured once so the later assertSame can check, by identity, that the
        // second init did not replace it.
        Context context = YYIMChat.getInstance().getAppContext();
        assertTrue(YYIMChat.getInstance().isSdkInited());
        // a second init keeps the first context
        YYIMChat.getInstance().init(RuntimeEnvironment.getApplication());
        assertSame(context, YYIMChat.getInstance().getAppContext());

        YYIMSettings settings = YYIMChatManager.getInstance().getYmSettings();
        // The combined key is split at the dot: "app.etp" gives app key "app" and etp key "etp",
        // and a full account joins the user id to both, so "alice" becomes "alice.app.etp".
        settings.setCustomAppAndEtpkey("app.etp");
        assertEquals("app", settings.getAppKey());
        assertEquals("etp", settings.getEtpKey());
        assertEquals("alice.app.etp", settings.getFullAccount("alice"));
        // Reading the raw preference file shows the etp key is persisted, not only held in the
        // settings object.
        assertEquals("etp", context.getSharedPreferences("yyim_preference", Context.MODE_PRIVATE)
                .getString("CUSTOM_ETPKEY", null));

        // reminder settings are kept per user
        YYIMSessionManager.getInstance().setUserId("Alice");
        // "Alice" reads back as "alice", so the id is lowercased; the per-user settings below are
        // keyed on this form.
        assertEquals("alice", YYIMSessionManager.getInstance().getUserId());
        settings.setNewmsgRemind(false);
        settings.setMessageVersion(42L);
        assertFalse(settings.isNewmsgRemind());
        assertEquals(42L, settings.getMessageVersion());
        YYIMSessionManager.getInstance().setUserId("bob");
        // With bob as user the reminder is on again, since alice's false is kept under her id
        // only.
        assertTrue(settings.isNewmsgRemind());

        // after a successful login a later start logs in by itself, until the session is cleared
        YYIMSessionManager.getInstance().setAccount("bob");
        JUMPManager.getInstance().setIfEverLoginSuccess(true);
        // Auto-login is expected to need both a stored account and the recorded successful login.
        assertTrue(YYIMChat.isAllowAutoLogin());
        YYIMSessionManager.getInstance().clearSession();
        assertFalse(YYIMChat.isAllowAutoLogin());
        // Clearing the session also blanks the stored USER_ID.
        assertEquals("", YYIMPreferenceConfig.getInstance().getString("USER_ID", ""));
    }

    @Test(expected = YYIMIllegalAppStateException.class)
    public void initWithoutContextIsRefused() {
        YYIMChat.getInstance().init(null);
    }
}
