package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.db.ChatExtraDBTable;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.db.CloudFileDBTable;
import com.galnovex.sns.im.db.FileDBTable;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.OrgStructDBTable;
import com.galnovex.sns.im.db.PubAccountDBTable;
import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.provider.ITokenProvider;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.TokenStore;
import standin.im.ImServer;

/**
 * Starts the IM server stand-in on free loopback ports and points the SDK at it, as the app
 * joins them: SDK started with the app context, token provider registered, server settings in the
 * SDK's preferences. The SDK user is alice; other users are peers on plain org.jump connections.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ImServerTestBase {

    static final String ALICE = "alice.app.etp";

    final YYIMChatManager manager = YYIMChatManager.getInstance();

    final TokenStore tokens = new TokenStore();

    ImServer server;

    private final List<Peer> peers = new ArrayList<Peer>();

    @Before
    public void startServer() throws Exception {
        // The SDK is started with the application context before the token provider and
        // preferences are set, the order the app uses.
        YYIMChat.getInstance().init(RuntimeEnvironment.getApplication());
        server = new ImServer(tokens);
        // Port 0 lets the OS pick free ports. pointSdkAt reads the chosen ones back.
        server.start(0, 0);
        // The token comes from the same TokenStore the server checks logins against.
        useToken(tokens.issue("alice"));
        pointSdkAt(server);
        // Matches the ".app.etp" suffix of ALICE and of Peer.account().
        manager.getYmSettings().setCustomAppAndEtpkey("app.etp");
        // Every table is emptied before each test, so rows from an earlier test cannot change
        // counts or ordering.
        for (Uri uri : new Uri[]{MessageDBTable.CONTENT_URI, RosterDBTable.CONTENT_URI, UserDBTable.CONTENT_URI,
                FileDBTable.CONTENT_URI, ChatExtraDBTable.CONTENT_URI, ChatGroupDBTable.CONTENT_URI, ChatGroupMemberDBTable.CONTENT_URI,
                PubAccountDBTable.CONTENT_URI, OrgStructDBTable.CONTENT_URI, CloudFileDBTable.CONTENT_URI}) {
            // Null selection and arguments, so every row of the table is deleted.
            YYIMDBHandler.getInstance().delete(uri, null, null);
        }
    }

    /** Points the SDK at the IM stand-in through its preferences, as a run on this machine does. */
    public static void pointSdkAt(ImServer server) {
        YYIMPreferenceConfig prefs = YYIMPreferenceConfig.getInstance();
        String http = "http://127.0.0.1:" + server.getHttpPort();
        prefs.setString("IM_SERVER", "127.0.0.1");
        prefs.setString("IM_SERVER_PORT", String.valueOf(server.getTcpPort()));
        prefs.setString("IM_SERVER_NAME", ImServer.SERVICE_NAME);
        prefs.setString("FILE_SERVER", http + ImServer.FILE_PATH);
        // Stored as an int, unlike the other settings, which are strings.
        prefs.setInt("SERVLET_PORT", server.getHttpPort());
        prefs.setString("MESSAGE_VERSION_SERVER", http + ImServer.VERSION_PATH);
        prefs.setString("MODIFY_PASSWORD_SERVLET", http + ImServer.USER_PATH);
        prefs.setString("CONFERENCE_SERVICE", http + ImServer.CONFERENCE_PATH);
    }

    /** Another app's task on top, as when this app runs in the background. */
    static void runInBackground() {
        Context context = YYIMChat.getInstance().getAppContext();
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.baseActivity = new ComponentName("other.app", "other.app.Main");
        other.topActivity = other.baseActivity;
        // With another package's task on top, code that checks the running tasks sees this app as
        // in the background.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
    }

    @After
    public void stopServer() throws Exception {
        // Peers disconnect and alice logs out, and the SDK connection is awaited as closed, all
        // before the server stops.
        for (Peer peer : peers) {
            peer.connection.disconnect();
        }
        manager.logout();
        await("logged out", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JUMPManager.getInstance().getConnection() == null;
            }
        });
        server.stop();
    }

    /**
     * Registers a token provider that gives this token, as the app registers its own.
     */
    void useToken(final String token) {
        YYIMProviderHandler.getInstance().registerTokenProvider(new ITokenProvider() {
            @Override
            public String getToken() {
                return token;
            }

            @Override
            public String getExpiration() {
                return null;
            }
        });
    }

    /**
     * Logs alice in through the SDK and waits for the callback.
     *
     * @return -1 on success, else the error code
     */
    int login() throws InterruptedException {
        Result result = new Result();
        manager.login("alice", result);
        return result.code();
    }

    Peer peer(String userId) throws Exception {
        Peer peer = new Peer(server, tokens, userId);
        peers.add(peer);
        return peer;
    }

    /**
     * The outcome of an SDK call, given to its callback.
     */
    static class Result implements YYIMCallBack {

        private final CountDownLatch done = new CountDownLatch(1);

        private volatile int code;

        private volatile Object value;

        @Override
        public void onSuccess(Object object) {
            value = object;
            // -1 marks success, so code() and value() depend on no error code being -1.
            code = -1;
            done.countDown();
        }

        @Override
        public void onProgress(int progress, String status) {
        }

        @Override
        public void onError(int errno, String errMsg) {
            code = errno;
            done.countDown();
        }

        /**
         * @return -1 on success, else the error code
         */
        int code() throws InterruptedException {
            // Fails the test if neither callback arrives within 20 s.
            assertTrue("answered", done.await(20, TimeUnit.SECONDS));
            return code;
        }

        Object value() throws InterruptedException {
            // Asserts success first, so value() is never returned after an error.
            assertEquals(-1, code());
            return value;
        }
    }

    /**
     * @return a text message to alice that asks for receipts, as a peer sends it
     */
    static MessagePacket text(String text) {
        // The text is placed into the JSON without escaping, so it must not contain a double quote
        // or a backslash.
        return new MessagePacket(null, ALICE + "@127.0.0.1", AbstractMessagePacket.ContentType.TEXT,
                "{\"content\":\"" + text + "\"}", true);
    }

    /**
     * @return the next receipt alice's SDK sent for the message (the server's arrival receipts are
     * skipped)
     */
    static MessageReceiptsPacket receipt(Peer peer, String id) throws InterruptedException {
        MessageReceiptsPacket receipt;
        do {
            receipt = peer.take(MessageReceiptsPacket.class);
            assertNotNull("receipt for " + id, receipt);
        } while (!id.equals(receipt.getId()) || MessageReceiptsPacket.STATE_ARRIVAL.equals(receipt.getState()));
        return receipt;
    }

    static void awaitStatus(final String pid, final int status) throws Exception {
        await("message status " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                YYMessage message = YYIMChatDBUtil.queryMessageByPid(pid);
                // A message not stored yet counts as not matching, so waiting goes on.
                return message != null && message.getStatus() == status;
            }
        });
    }

    /**
     * Waits up to 15 s for the condition, running what the SDK's threads posted to the main
     * thread meanwhile.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        // 15 s deadline. Each round drains the main looper and then sleeps 50 ms.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting: " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
