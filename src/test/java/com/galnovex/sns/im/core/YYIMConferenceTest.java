/*
 * Checks the telephone conference call made through the test server. The server is registered with
 * an app id and key, and the SDK settings carry the same id, key and company before login. The
 * caller's number comes from the logged-in user's own card: without a mobile number the call fails
 * with 6002, and after the card is updated the server records the caller's mobile, the called
 * numbers, the user id and the company. A wrong key gives 6001 and no further recorded call.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galnovex.sns.im.entity.YYUser;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Telephone conferences, started through the conference service with a signed request.
 */
public class YYIMConferenceTest extends ImServerTestBase {

    @Test
    public void conferenceIsStartedFromTheCallersMobileWithASignedRequest() throws Exception {
        server.addConferenceApp("bq-app", "k3y");
        YYIMSettings settings = manager.getYmSettings();
        settings.setAppIdentify("bq-app");
        settings.setAppkeyTemp("k3y");
        settings.setCompanyIdentifer("galnovex");
        assertEquals(-1, login());
        // The test polls until alice's own card is stored, because the caller's number is taken
        // from it.
        await("own card loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.queryUser("alice") != null;
            }
        });

        Result noMobile = new Result();
        manager.startConference("alice", "13800000001", noMobile);
        assertEquals(6002, noMobile.code());

        YYUser me = manager.queryUser("alice");
        me.setMobile("13900000000");
        Result updated = new Result();
        manager.updateUser(me, updated);
        assertEquals(-1, updated.code());
        Result started = new Result();
        // Several numbers are passed as one comma-separated string and reach the server unchanged.
        manager.startConference("alice", "13800000001,13800000002", started);
        assertNotNull(started.value());
        Map<String, String> call = server.getConferenceCalls().get(0);
        assertEquals("13900000000", call.get("caller"));
        assertEquals("13800000001,13800000002", call.get("phones"));
        assertEquals("alice", call.get("userId"));
        assertEquals("galnovex", call.get("company_identifer"));

        // Only the key changes, and the recorded calls stay at one, so the request signed with it
        // is refused.
        settings.setAppkeyTemp("stale-key");
        Result refused = new Result();
        manager.startConference("alice", "13800000001", refused);
        assertEquals(6001, refused.code());
        assertEquals(1, server.getConferenceCalls().size());
    }
}
