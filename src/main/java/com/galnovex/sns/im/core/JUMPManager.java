/*
 * Keeps one process-wide IM connection alive for a single account. init builds the connection
 * settings and the TCP connection, attaches an adaptive ping keep-alive and subscribes to network
 * changes; connectSync then connects and logs in, either with a token or anonymously. Lost
 * networks, failed pings and closed connections all lead to startReconnectionThread, whose single
 * daemon thread repeats connectSync(false) with a 5 or 15 second countdown until it is connected,
 * released or interrupted. Connection state changes are broadcast as Intents on the app context,
 * and release undoes init: it stops pings, unregisters, interrupts the thread and disconnects.
 */
package com.galnovex.sns.im.core;

import android.content.Intent;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.exception.YYIMAuthenException;
import com.galnovex.sns.im.exception.YYIMConnectException;
import com.galnovex.sns.im.exception.YYIMException;
import com.galnovex.sns.im.exception.YYIMIllegalAppStateException;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.net.INetworkChangeHandler;
import com.galnovex.sns.im.util.net.YMNetworkStateReceiver;
import com.galnovex.sns.im.util.net.YMNetworkUtil;

import org.apache.harmony.javax.security.sasl.SaslException;
import org.jump.ConnectionConfiguration;
import org.jump.ConnectionListener;
import org.jump.JUMPConfiguration;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PingFailedListener;
import org.jump.PingManager;
import org.jump.tcp.JUMPTCPConnection;

/**
 * <p/>
 * 主要用来管理im连接connection这条线
 */
public class JUMPManager {

    private static final String TAG = JUMPManager.class.getSimpleName();

    /**
     * Attached to the connection in connect(); it turns connection events into broadcasts and
     * starts reconnection when the connection closes.
     */
    private XMPPConnectionListener connectionListener;

    private JUMPConnection connection;

    /**
     * Sixty seconds in milliseconds. init sets it as the reply timeout, but initConnectionConfig
     * then sets 30 seconds during that same first init, so 30 seconds is the value in effect.
     */
    public static final int PACKET_TIMEOUT = 60 * 1000;

    /**
     * 连接基本配置
     */
    private ConnectionConfiguration connectionConfig;

    /**
     * Seconds. reSetBasePing derives the Wi-Fi interval from it: 75 - 15 = 60.
     */
    public static final int DEFAULT_PING_INTERVAL = 75;

    public static final int DEFAULT_MAX_PING_INTERVAL = 120;

    public static final int DEFAULT_MIN_PING_INTERVAL = 30;

    /**
     * Step in seconds by which the ping interval is narrowed or widened.
     */
    public static final int DEFAULT_MODEFIY_PING_INTERVAL = 5;

    /**
     * Interval in seconds used for quick retries after a failed ping, before a reconnect is
     * forced.
     */
    public static final int DEFAULT_PING_FAILED_INTERVAL = 5;

    /**
     * Mutable static counter of consecutive failed pings. A successful ping clears it, and so does
     * the reconnect it triggers.
     */
    public static int DEFAULT_PING_FAILED_COUNT = 0;

    /**
     * Counter of consecutive successful pings. Any failure clears it, and it is restarted each
     * time the interval is widened.
     */
    public static int CONTINUOUS_PING_SUCCESS_COUNT = 0;

    /**
     * Current ping interval in seconds. It is 120 until a network change calls reSetBasePing.
     */
    public int pingInterval = DEFAULT_MAX_PING_INTERVAL;//默认2分钟ping一次

    /**
     * Upper bound for widening. A forced reconnect lowers it, and reSetBasePing restores it to
     * 120.
     */
    public int maxPingInterval = DEFAULT_MAX_PING_INTERVAL;

    /**
     * Lower bound for narrowing. Widening raises it, and reSetBasePing restores it to 30.
     */
    public int minPingInterval = DEFAULT_MIN_PING_INTERVAL;

    private XMPPNetworkChangeHandler networkChangeHandler;

    /**
     * External listener supplied by setChatConnectionListener. It also receives the reconnection
     * countdown ticks.
     */
    private ConnectionListener chatConnectionListener = null;

    // Holds the current number of reconnection attempts
    private int attempts = 0;

    /**
     * Only one live reconnection thread is kept here. release interrupts it.
     */
    private Thread reconnectionThread = null;

    private static JUMPManager instance = new JUMPManager();

    /**
     * Set at the end of init and cleared first in release, so that callbacks fired during teardown
     * find the manager uninitialised and do not restart reconnection.
     */
    private static boolean isInited = false;

    /**
     * Account given to init; login uses it as the user name.
     */
    private static String account;

    private JUMPManager() {

    }

    public static JUMPManager getInstance() {

        return instance;
    }

    public static boolean isInited() {

        return isInited;
    }

    private static String getWorkingAccount() {
        return account;
    }

    private static void setWorkingAccount(String workingAccount) {
        account = workingAccount;
    }

    /**
     * Returns false for a null or empty account.
     */
    public static boolean isAccountWorking(String account) {
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        return account.equals(getWorkingAccount());
    }

    /**
     * Persisted flag. startReconnectionThread and auto-login both require it to be true.
     */
    public void setIfEverLoginSuccess(boolean isSuccess) {

        YYIMPreferenceConfig.getInstance().setBoolean("IS_EVER_LOGIN_SUCCESS", isSuccess);
    }

    public boolean ifEverLoginSuccess() {
        return YYIMPreferenceConfig.getInstance().getBoolean("IS_EVER_LOGIN_SUCCESS", false);
    }

    /**
     * A repeat call with the working account does nothing. Any other account, including null or
     * empty, throws once init has run. The config must exist before createConnection because the
     * connection is built from it.
     */
    public void init(String account) {
        if (isInited() && !isAccountWorking(account)) {
            throw new YYIMIllegalAppStateException("XMPPManager has inited!");
        }
        if (!isInited()) {
            this.connectionListener = new XMPPConnectionListener();
            this.networkChangeHandler = new XMPPNetworkChangeHandler();

            setWorkingAccount(account);

            /**
             * 超时60秒
             */
            JUMPConfiguration.setDefaultPacketReplyTimeout(PACKET_TIMEOUT);
            initConnectionConfig();
            createConnection();
            YMNetworkStateReceiver.registerNetworkStateReceiver(YYIMChat.getInstance().getAppContext());
            YMNetworkStateReceiver.registerHandler(networkChangeHandler);
            isInited = true;
        }
    }

    /**
     * Any exception here stops the remaining steps and is only logged. Listeners are removed
     * before disconnect so that the closing connection does not reach XMPPConnectionListener.
     */
    public void release() {
        if (isInited()) {
            try {
                YYIMLogger.d(TAG, "im release");
                isInited = false;

                // Clearing this flag also makes any later startReconnectionThread call return at
                // once.
                setIfEverLoginSuccess(false);
                PingManager.getInstanceFor(connection).setPingInterval(-1);

                YMNetworkStateReceiver.unRegisterNetworkStateReceiver(YYIMChat.getInstance().getAppContext());
                YMNetworkStateReceiver.unregisterHandler(networkChangeHandler);
                if (connection != null) {
                    connection.removeConnectionListener(connectionListener);
                    connection.removeConnectionListener(chatConnectionListener);
                }
                if (reconnectionThread != null) {
                    reconnectionThread.interrupt();
                }
                if (connection != null) {
                    connection.disconnect();
                }
                connection = null;
                connectionConfig = null;
            } catch (Exception e) {
                YYIMLogger.d(TAG, e);
            }
        }
    }

    /**
     * Built only once; release sets it to null, so the next init reads the settings again. The
     * port string goes through Integer.valueOf, so a non-numeric port throws out of init.
     */
    private void initConnectionConfig() {
        if (connectionConfig == null) {
            YYIMSettings settings = YYIMChatManager.getInstance().getYmSettings();
            String server = settings.getImServer();
            String port = settings.getImServerPort();
            String serverName = settings.getImServerName();
            connectionConfig = new ConnectionConfiguration(server, Integer.valueOf(port), serverName);
            // The roster is loaded at login unless the settings say the customer loads it.
            connectionConfig.setRosterLoadedAtLogin(!settings.getRosterLoadedInCustomer());

            connectionConfig.setSendPresence(true);
            /**
             * 超时30秒
             */
            JUMPConfiguration.setDefaultPacketReplyTimeout(30 * 1000);
        }
    }

    /**
     * Called on every network reconnect. It discards the adapted values: the bounds return to
     * 30..120 seconds and the interval to 60 on Wi-Fi or 90 otherwise, which is applied at once.
     * It does nothing when the manager is not initialised.
     */
    private void reSetBasePing(YMNetworkUtil.NetType netType) {
        if (isInited) {

            minPingInterval = DEFAULT_MIN_PING_INTERVAL;
            maxPingInterval = DEFAULT_MAX_PING_INTERVAL;
            if (YMNetworkUtil.NetType.WIFI.equals(netType)) {
                pingInterval = DEFAULT_PING_INTERVAL - 15;
            } else {
                pingInterval = 90;
            }
            PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
        }
    }

    /**
     * Adaptive keep-alive. Three failures in a row narrow the interval by 5 seconds and trigger a
     * reconnect, which first drops the connection, as it may still look connected. Five successes
     * in a row widen it by 5 seconds. The interval always stays within [minPingInterval,
     * maxPingInterval].
     */
    private void initPingManager() {
        // On the first init this is 120 seconds.
        PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
        PingManager.getInstanceFor(connection).registerPingFailedListener(new PingFailedListener() {

            @Override
            public void pingFailed() {
                try {
                    YYIMLogger.d(TAG, "ping failed,startReconnectionThread");
                    CONTINUOUS_PING_SUCCESS_COUNT = 0;
                    // Trace: failures 1 to 3 find the count at 0, 1 and 2 and only schedule
                    // 5-second retries. The failure that finds it at 3 narrows the interval and
                    // reconnects.
                    if (DEFAULT_PING_FAILED_COUNT >= 3) {
                        int oldInterval = pingInterval;
                        pingInterval -= DEFAULT_MODEFIY_PING_INTERVAL;
                        if (pingInterval < minPingInterval) {
                            pingInterval = minPingInterval;
                        }
                        // The failed interval becomes the new ceiling. Example: 65 fails, the
                        // interval becomes 60 and maxPingInterval becomes 65, so widening cannot
                        // pass 65 again.
                        maxPingInterval = oldInterval;

                        DEFAULT_PING_FAILED_COUNT = 0;
                        reConnect();

                    } else {
                        // Retries at 5 seconds until the failure count reaches 3.
                        if (pingInterval != -1) {
                            DEFAULT_PING_FAILED_COUNT++;
                            PingManager.getInstanceFor(connection).setPingInterval(DEFAULT_PING_FAILED_INTERVAL);
                        }
                    }

                } catch (Exception e) {
                    YYIMLogger.d(TAG, "connect when ping faild,faild!", e);
                }

            }

            @Override
            public void pingSuccess() {
                DEFAULT_PING_FAILED_COUNT = 0;
                YYIMLogger.d(TAG, "ping Success");
                // The count is raised after this check, so the first widening happens on the 6th
                // consecutive success. After that it restarts at 1, so each further widening needs
                // 5 more successes.
                if (CONTINUOUS_PING_SUCCESS_COUNT >= 5) {
                    // Example: 60 becomes 65 and minPingInterval becomes 60, so later narrowing
                    // cannot go below the last interval that kept succeeding.
                    int oldInterval = pingInterval;
                    pingInterval += DEFAULT_MODEFIY_PING_INTERVAL;
                    if (pingInterval > maxPingInterval) {
                        pingInterval = maxPingInterval;
                    }

                    /**
                     * 设置最小PING值
                     */
                    minPingInterval = oldInterval;
                    CONTINUOUS_PING_SUCCESS_COUNT = 0;
                }
                // Also returns the interval from the 5-second retry value to the adapted one.
                PingManager.getInstanceFor(connection).setPingInterval(pingInterval);
                CONTINUOUS_PING_SUCCESS_COUNT++;
            }

        });
    }

    /**
     * Synchronized on the manager, like login, loginAnonymously, reConnect and
     * startReconnectionThread. An already authenticated connection returns without error. The
     * session token is only checked for presence here; login reads the stored TOKEN preference.
     */
    public synchronized void connectSync(boolean active) throws YYIMException {
        YYIMLogger.d(TAG, "connection connect sync!" + Thread.currentThread().getId());
        YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent("WILL_CONNECT"));
        // Dereferences connection directly, so init must have run first.
        if (this.connection.isConnected() && this.connection.isAuthenticated()) {
            YYIMLogger.d(TAG, "connection is already authenticated!");
        } else {
            String token;
            try {
                token = YYIMSessionManager.getInstance().getToken();
            } catch (Exception e) {
                YYIMLogger.e(TAG, "get token failed!", e);
                throw new YYIMException("get token error!");
            }
            if (TextUtils.isEmpty(token)) {
                throw new YYIMException("get token error!");
            }
            try {
                YYIMLogger.v(TAG, "current connection is " + connection.hashCode());
                connect();
                if (connection.isConnected()) {
                    if (YYIMSessionManager.getInstance().isAnonymous()) {//匿名登录
                        loginAnonymously();
                    } else {
                        login();
                    }
                    setIfEverLoginSuccess(true);
                } else {
                    YYIMLogger.d(TAG, "connection is not connected as expected");
                    throw new YYIMConnectException("connection is not connected as expected");
                }
            } catch (YYIMException e) {
                YYIMLogger.e(TAG, "connectSync faild!", e);
                // When active is false (the reconnection thread), failures other than
                // authentication failures start another reconnect. Authentication failures are
                // never retried. The exception is rethrown in every case.
                if (!active && !(e instanceof YYIMAuthenException)) {
                    reConnect();
                }
                throw e;
            }
        }
    }

    /**
     * Builds the connection if release or an earlier failure left it null. It attaches both
     * listeners, and a failed connect is reported as no network when the device is offline.
     */
    private void connect() throws YYIMException {
        YYIMLogger.d(TAG, "connection connect!" + Thread.currentThread().getId() + " " + this.hashCode());
        if (this.connection == null) {
            createConnection();
        }
        if (this.connection != null) {
            this.connection.addConnectionListener(this.connectionListener);
            this.connection.addConnectionListener(this.chatConnectionListener);
            if (this.connection.isConnected()) {
                YYIMLogger.d(TAG, "connection connect success!");
            } else {

                try {
                    this.connection.connect();
                } catch (Exception e) {
                    YYIMLogger.e(TAG, "connection connect failure!", e);
                    if (!YMNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {
                        throw new YYIMConnectException("no net work!");
                    }
                    throw new YYIMConnectException(e);
                }
            }
        } else {
            YYIMLogger.d(TAG, "create connection failure");
            throw new YYIMConnectException("create connection failure");
        }
    }

    /**
     * Requires init to have run, because the connection is used directly. connect() attaches the
     * listener again on each call.
     */
    public void setChatConnectionListener(ConnectionListener connectionListener) {
        this.chatConnectionListener = connectionListener;
        this.connection.addConnectionListener(this.chatConnectionListener);
    }

    /**
     * An already authenticated connection is not an error, but afterLogin only runs after a fresh
     * anonymous login.
     */
    private synchronized void loginAnonymously() throws YYIMException {
        YYIMLogger.d(TAG, "XMPPManager login!" + Thread.currentThread().getId() + " " + this.hashCode());
        if (connection == null) {
            createConnection();
        }
        if (connection.isAuthenticated()) {
            YYIMLogger.d(TAG, "connection is authenticated!");
        } else if (connection.isConnected()) {
            try {
                connection.loginAnonymously();
                YYIMLogger.d(TAG, "login success!" + Thread.currentThread().getId() + "  " + this.hashCode());
            } catch (Exception e) {
                throw new YYIMException(e);
            }
            YYIMChatManager.getInstance().afterLogin();
        } else {
            YYIMLogger.d(TAG, "connection is not connected as expected!");
            throw new YYIMConnectException("connection is not connected as expected!");
        }

    }

    private synchronized void login() throws YYIMException {
        YYIMLogger.d(TAG, "XMPPManager login!" + Thread.currentThread().getId() + " " + this.hashCode());
        if (connection == null) {
            createConnection();
        }
        if (connection.isAuthenticated()) {
            YYIMLogger.d(TAG, "connection is authenticated!");
        } else {
            String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
            if (TextUtils.isEmpty(token)) {
                throw new YYIMException("get token error!");
            } else if (connection.isConnected()) {
                try {
                    YYIMLogger.d(TAG, "account : " + account);
                    // Logs in with the init account, the stored token and a fixed resource string.
                    connection.login(account, token, "android-v2.1");
                    YYIMLogger.d(TAG, "login success!" + Thread.currentThread().getId() + "  " + this.hashCode());
                } catch (JUMPException.AlreadyLoggedInException e) {
                    YYIMLogger.d(TAG, "already login!", e);
                } catch (Exception e) {
                    YYIMLogger.e(TAG, "login failed!", e);
                    // A message containing 4010, or any SaslException, counts as an authentication
                    // failure, which connectSync does not retry.
                    if (e.getMessage() != null && e.getMessage().contains("4010") || e instanceof SaslException) {
                        throw new YYIMAuthenException(e);
                    }
                    throw new YYIMException(e);
                }
                YYIMChatManager.getInstance().afterLogin();

            } else {
                YYIMLogger.d(TAG, "connection is not connected as expected!");
                throw new YYIMConnectException("connection is not connected as expected!");
            }

        }

    }

    /**
     * Errors are not rethrown. connect() reports failure only when connection is still null
     * afterwards.
     */
    private void createConnection() {
        try {
            connection = new JUMPTCPConnection(connectionConfig);
            initPingManager();
        } catch (Exception e) {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e1) {
                }
            }
        }

    }

    /**
     * Disconnecting first makes isConnected false, so the reconnection loop actually runs.
     * Disconnect errors are only logged.
     */
    private synchronized void reConnect() {
        YYIMLogger.d(TAG, "enter reConnect");
        try {
            this.connection.disconnect();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
        this.startReconnectionThread();
    }

    private void reconnectSync() throws YYIMException {
        YYIMLogger.d(TAG, "try to reconnectSync");
        connectSync(false);
    }

    public JUMPConnection getConnection() {
        return connection;
    }

    public boolean isAuthenticated() {
        return connection != null && connection.isAuthenticated();
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /**
     * Resets the current try to reconnect
     */
    private void resetAttempts() {
        attempts = 0;
    }

    /**
     * 重连间隔5-15秒
     */
    private int timeDelay() {
        // attempts is raised on every call. Calls 1 to 9 wait 5 seconds and the 10th onward waits
        // 15, until resetAttempts runs.
        int delay = 5;
        attempts++;
        if (attempts > 9) {
            delay = 15;
        } else {
            delay = 5;
        }

        return delay;
    }

    /**
     * Starts a reconnection thread if none is running.
     */
    private synchronized void startReconnectionThread() {
        // Reconnects only while initialised and only after at least one successful login.
        if (!isInited() || !ifEverLoginSuccess()) {
            return;
        }
        // At most one reconnection thread runs at a time. A repeat request from another thread
        // only resets the back-off to 5 seconds; the thread's own failed attempts keep it.
        if (reconnectionThread == null || !reconnectionThread.isAlive()) {
            YYIMLogger.d(TAG, "start reconnectionThread()");
            resetAttempts();
            reconnectionThread = new Thread() {
                public void run() {
                    YYIMLogger.d(TAG, "isConnected :" + isConnected());
                    YYIMLogger.d(TAG, "interrupted :" + interrupted());
                    // Each round runs connectSync(false). Its failure path calls reConnect, but
                    // from inside this thread that does not reset attempts, so the back-off keeps
                    // growing.
                    while (!isConnected() && !interrupted()) {
                        YYIMLogger.d(TAG, "reconnectionThread() work");
                        if (!isInited()) {
                            break;
                        }
                        try {
                            // When offline, the attempt is skipped but the countdown still runs
                            // and still counts toward the back-off.
                            if (YMNetworkUtil.isNetworkAvailable(YYIMChat.getInstance().getAppContext())) {
                                reconnectSync();
                            } else {
                                YYIMLogger.d(TAG, "no data connection!");
                            }
                        } catch (YYIMException e) {
                            YYIMLogger.d(TAG, e);
                        }
                        int remainingSeconds = timeDelay();

                        // The countdown ends early once the connection comes back.
                        while (!isConnected() && remainingSeconds > 0) {
                            try {
                                if (isInited()) {
                                    sleep(1000);
                                    remainingSeconds--;
                                    if (chatConnectionListener != null) {
                                        // With a 5-second delay the listener receives 4, 3, 2, 1,
                                        // 0.
                                        chatConnectionListener.reconnectingIn(remainingSeconds);
                                    }
                                } else
                                    return;
                            } catch (InterruptedException e) {
                                // An interrupt, such as the one from release, ends the thread.
                                YYIMLogger.d(TAG, e);
                                return;
                            }
                        }
                    }
                }
            };
            // As a daemon, the thread does not keep the process alive.
            reconnectionThread.setDaemon(true);
            reconnectionThread.start();
        } else if (Thread.currentThread() != reconnectionThread)
            resetAttempts();
    }

    /**
     * 网络改变回掉处理
     *
     */
    private class XMPPNetworkChangeHandler implements INetworkChangeHandler {
        XMPPNetworkChangeHandler() {
        }

        /**
         * Broadcasts availability, resets the ping baseline for the new network type, then tries
         * to reconnect.
         */
        public void onConnect(YMNetworkUtil.NetType type) {
            YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent("NET_WORK_AVAILABLE"));
            reSetBasePing(type);
            YYIMLogger.d(TAG, "net work change to connect,startReconnectionThread");
            startReconnectionThread();
        }

        public void onDisConnect() {
            YYIMLogger.d(TAG, "net work disconnect!");
            try {
                YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent("NET_WORK_UNAVAILABLE"));
                // Pings stop while offline; reSetBasePing turns them on again in onConnect.
                PingManager.getInstanceFor(connection).setPingInterval(-1);
                if (connection.isConnected()) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                YYIMLogger.v(e);
            }

        }
    }

    private class XMPPConnectionListener implements ConnectionListener {

        XMPPConnectionListener() {
        }

        public void connected(JUMPConnection connection) {
            Intent intent = new Intent("JUMP_CONNECTED");
            YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
        }

        @Override
        public void authenticated(JUMPConnection connection) {
            Intent intent = new Intent("JUMP_AUTHED");
            YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
        }

        @Override
        public void connectionClosed() {
            YYIMLogger.d(TAG, "connection closed!");
            Intent intent = new Intent("JUMP_DISCONNECT");
            YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
            startReconnectionThread();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            YYIMLogger.v(TAG, "current connection is" + connection.hashCode());
            YYIMLogger.d(TAG, "connection closed on error!", e);

            Intent intent = new Intent("JUMP_DISCONNECT");
            YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
            // Any close other than a JUMPException whose message contains "conflict" triggers
            // reconnection. A conflict logs out and broadcasts CONNECTION_CONFLICT instead.
            if (!(e instanceof JUMPException) || TextUtils.isEmpty(e.getMessage()) || !e.getMessage().contains("conflict")) {
                startReconnectionThread();
            } else {
                YYIMChatManager.getInstance().logout();
                YYIMChat.getInstance().getAppContext().sendBroadcast(new Intent("CONNECTION_CONFLICT"));
            }
        }

        @Override
        public void reconnectingIn(int seconds) {
        }

        @Override
        public void reconnectionSuccessful() {
        }

        @Override
        public void reconnectionFailed(Exception e) {
            YYIMLogger.d(TAG, "reconnection failed!", e);
        }
    }

}
