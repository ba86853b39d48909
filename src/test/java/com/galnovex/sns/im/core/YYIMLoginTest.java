package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jump.AbstractConnectionListener;
import org.jump.JUMPConnection;
import org.jump.PingManager;
import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Logging in and out of the IM server, keep-alive and reconnection.
 */
public class YYIMLoginTest extends ImServerTestBase {

    @Test
    public void logsInKeepsAliveComesBackAfterDropAndLogsOut() throws Exception {
        final AtomicInteger logins = new AtomicInteger();
        manager.setConnectionListener(new AbstractConnectionListener() {
            @Override
            public void authenticated(JUMPConnection connection) {
                logins.incrementAndGet();
            }
        });
        try {
            assertEquals(-1, login());
            assertTrue(manager.isConnected());

            final int pings = JUMPManager.CONTINUOUS_PING_SUCCESS_COUNT;
            PingManager.getInstanceFor(JUMPManager.getInstance().getConnection()).setPingInterval(1);
            await("a ping answered", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return JUMPManager.CONTINUOUS_PING_SUCCESS_COUNT > pings;
                }
            });

            server.dropConnection(ALICE);
            await("logged in again", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return logins.get() == 2 && manager.isConnected();
                }
            });

            manager.logout();
            await("logged out", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !manager.isConnected();
                }
            });
        } finally {
            manager.setConnectionListener(null);
        }
    }

    @Test
    public void wrongTokenFailsWithAuthenticationError() throws Exception {
        useToken("not-the-token");
        assertEquals(4001, login());
        assertFalse(manager.isConnected());
    }
}
