/*
 * Tests the manager's login lifecycle against the local test server provided by ImServerTestBase:
 * a login that returns -1, keep-alive pings, automatic re-login after the server drops the socket
 * or stops answering pings, logout, a rejected token, and a session pushed out by a second login
 * of the same account. Each test calls the inherited login helper and waits on conditions with
 * await instead of fixed sleeps. The connection listener, reply timeout and ping-failure threshold
 * are global static settings, so the first test resets them in a finally block whether or not it
 * passes.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.jump.AbstractConnectionListener;
import org.jump.ConnectionConfiguration;
import org.jump.JUMPConfiguration;
import org.jump.JUMPConnection;
import org.jump.PingManager;
import org.jump.tcp.JUMPTCPConnection;
import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import standin.im.ImServer;

/**
 * Logging in and out of the IM server, keep-alive and reconnection.
 */
public class YYIMLoginTest extends ImServerTestBase {

    @Test
    public void logsInKeepsAliveComesBackAfterDropAndLogsOut() throws Exception {
        // Counts authenticated callbacks. The first login makes it 1 and each automatic re-login
        // adds one, so the later waits expect 2 after the dropped socket and 3 after the failed
        // pings.
        final AtomicInteger logins = new AtomicInteger();
        // The global reply timeout is saved here because it is lowered further down and must be
        // put back in the finally block.
        int replyTimeout = JUMPConfiguration.getDefaultPacketReplyTimeout();
        manager.setConnectionListener(new AbstractConnectionListener() {
            @Override
            public void authenticated(JUMPConnection connection) {
                logins.incrementAndGet();
            }
        });
        try {
            assertEquals(-1, login());
            assertTrue(manager.isConnected());

            // This is a snapshot of the static success counter, so the wait below passes as soon
            // as any further ping succeeds, whatever the counter held before.
            final int pings = JUMPManager.CONTINUOUS_PING_SUCCESS_COUNT;
            // A ping interval of 1 makes the next ping fire almost at once instead of after the
            // default interval.
            PingManager.getInstanceFor(JUMPManager.getInstance().getConnection()).setPingInterval(1);
            await("a ping answered", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return JUMPManager.CONTINUOUS_PING_SUCCESS_COUNT > pings;
                }
            });

            // The server drops alice's socket. The client has to notice on its own and log in
            // again, which fires authenticated a second time.
            server.dropConnection(ALICE);
            await("logged in again", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return logins.get() == 2 && manager.isConnected();
                }
            });

            // pings go unanswered on a socket that still looks connected; after three failures
            // (counted as done) the next one reconnects
            server.stopAnsweringPings();
            // A short reply timeout makes each unanswered ping fail quickly, so three failures
            // build up within the await timeout.
            JUMPConfiguration.setDefaultPacketReplyTimeout(500);
            JUMPManager.DEFAULT_PING_FAILED_COUNT = 3;
            PingManager.getInstanceFor(JUMPManager.getInstance().getConnection()).setPingInterval(1);
            await("logged in after the pings failed", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return logins.get() == 3 && manager.isConnected();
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
            // The listener is cleared and the ping-failure count is set back to 0 rather than to
            // its earlier value. A leftover listener or threshold would change how other tests see
            // reconnects.
            manager.setConnectionListener(null);
            JUMPConfiguration.setDefaultPacketReplyTimeout(replyTimeout);
            JUMPManager.DEFAULT_PING_FAILED_COUNT = 0;
        }
    }

    @Test
    public void wrongTokenFailsWithAuthenticationError() throws Exception {
        useToken("not-the-token");
        // With a token the server does not accept, login returns 4001 instead of -1 and leaves no
        // connection open.
        assertEquals(4001, login());
        assertFalse(manager.isConnected());
    }

    @Test
    public void aSecondLoginOfTheSameClientEndsTheFirstWithoutReconnecting() throws Exception {
        final AtomicBoolean conflict = new AtomicBoolean();
        // The receiver listens on the application context for the CONNECTION_CONFLICT action and
        // only records that a broadcast arrived.
        YYIMChat.getInstance().getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                conflict.set(true);
            }
        }, new IntentFilter("CONNECTION_CONFLICT"));
        assertEquals(-1, login());

        // alice's account and resource from elsewhere: the server ends the first session
        JUMPTCPConnection other = new JUMPTCPConnection(
                new ConnectionConfiguration("127.0.0.1", server.getTcpPort(), ImServer.SERVICE_NAME));
        // A raw TCP connection to the same server logs in with alice's account, a freshly issued
        // token and a resource string. This is what makes the server close the manager's session.
        other.connect();
        other.login(ALICE, tokens.issue("alice"), "android-v2.1");
        try {
            await("the conflict broadcast", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return conflict.get();
                }
            });
            // This is checked once, right after the broadcast, to confirm that the manager did not
            // reconnect.
            assertFalse(manager.isConnected());
        } finally {
            // The second connection is closed in finally, so it does not outlive the test even
            // when the wait times out.
            other.disconnect();
        }
    }
}
