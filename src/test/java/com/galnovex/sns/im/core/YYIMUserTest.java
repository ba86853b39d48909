/*
 * Exercises the SDK's user features through ImServerTestBase. Each test seeds the test server with
 * users and friendships, then logs alice in. Results arrive through Result objects that are read
 * with value() and code(). The tests cover loading another user's card and reading it back from
 * the local cache, and updating alice's own card and then fetching it over bob's connection. They
 * also cover key search with friend flags and a no-match code, and password change with a valid
 * token, a stale one and an HTTP error status.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * User cards, user search and password change.
 */
public class YYIMUserTest extends ImServerTestBase {

    @Test
    public void cardsAreLoadedAndOwnCardUpdated() throws Exception {
        // Users are registered on the server under ids ending in ".app.etp", while the SDK calls
        // below use the short id "bob".
        server.addUser("bob.app.etp", "Bob Builder");
        assertEquals(-1, login());

        Result loaded = new Result();
        manager.loadUser("bob", loaded);
        assertEquals("Bob Builder", ((YYUser) loaded.value()).getName());
        // After loadUser has run, queryUser answers with the same card without a callback.
        assertEquals("Bob Builder", manager.queryUser("bob").getName());

        // alice's own card is loaded in the background as part of login, so the test polls for it
        // before editing it.
        await("own card loaded at login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.queryUser("alice") != null;
            }
        });
        YYUser me = manager.queryUser("alice");
        me.setName("Alice Liddell");
        Result updated = new Result();
        manager.updateUser(me, updated);
        // The Result code -1 means the update succeeded, the same code login returns.
        assertEquals(-1, updated.code());
        // another user now gets the new card
        Peer bob = peer("bob");
        VCardPacket request = new VCardPacket();
        request.setTo(ALICE + "@127.0.0.1");
        // bob asks the server for alice's card over his own connection, so the check sees what the
        // server stored rather than the SDK's local copy.
        VCardPacket card = bob.connection.createPacketCollectorAndSend(request).nextResultOrThrow();
        assertEquals("Alice Liddell", card.getVcard().getNickname());
    }

    @Test
    public void usersAreFoundByKey() throws Exception {
        server.addUser("bob.app.etp", "Bob");
        server.addUser("bobby.app.etp", "Robert");
        server.addUser("carl.app.etp", "Carl");
        server.addFriends(ALICE, "bob.app.etp");
        assertEquals(-1, login());

        Result result = new Result();
        // "bo" matches bob and bobby but not carl. Only bob was made a friend, so isFriend must be
        // true exactly for the entity whose id is "bob".
        manager.searchUserByKey("bo", result);
        @SuppressWarnings("unchecked")
        List<YYSearchEntity> found = (List<YYSearchEntity>) result.value();
        assertEquals(2, found.size());
        for (YYSearchEntity entity : found) {
            assertEquals("bob".equals(entity.getId()), entity.isFriend());
            assertTrue(entity.getId().startsWith("bob"));
        }

        Result none = new Result();
        manager.searchUserByKey("zed", none);
        // A key that matches nobody reports code 1010 rather than an empty list.
        assertEquals(1010, none.code());
    }

    @Test
    public void passwordIsChangedWithTheUsersToken() throws Exception {
        assertEquals(-1, login());
        Result changed = new Result();
        manager.modifyPassword("s3cret", changed);
        assertEquals("s3cret", changed.value());
        // The new password is checked on the server as well as in the callback value.
        assertEquals("s3cret", server.getPassword(ALICE));

        // With a token the server does not accept, the change is refused with 9002, and the
        // server's password stays as it was.
        useToken("stale-token");
        Result refused = new Result();
        manager.modifyPassword("other", refused);
        assertEquals(9002, refused.code());
        assertFalse("other".equals(server.getPassword(ALICE)));

        // a status with no code of its own is reported too
        YYIMPreferenceConfig.getInstance().setString("MODIFY_PASSWORD_SERVLET", "http://127.0.0.1:" + server.getHttpPort() + "/none");
        Result failed = new Result();
        manager.modifyPassword("other", failed);
        assertEquals(404, failed.code());
    }
}
