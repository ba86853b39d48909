/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

import com.galnovex.uap.sns.protocol.packet.ping.PingPacket;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Keeps a connection alive: while it is logged in, sends a PingPacket every few seconds and tells
 * the PingFailedListeners whether the server answered within the reply timeout.
 */
public class PingManager {

    private static final Map<JUMPConnection, PingManager> INSTANCES = new WeakHashMap<JUMPConnection, PingManager>();

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "JUMP ping");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final WeakReference<JUMPConnection> connection;

    private final Set<PingFailedListener> listeners = new CopyOnWriteArraySet<PingFailedListener>();

    private ScheduledFuture<?> task;

    private PingManager(JUMPConnection connection) {
        this.connection = new WeakReference<JUMPConnection>(connection);
    }

    /**
     * @return the one manager of the connection; a null connection gets a manager that never pings
     */
    public static synchronized PingManager getInstanceFor(JUMPConnection connection) {
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new PingManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        listeners.add(listener);
    }

    /**
     * @param seconds time between pings; -1 (or 0) stops pinging. A new interval starts counting now.
     */
    public synchronized void setPingInterval(int seconds) {
        if (task != null) {
            task.cancel(false);
            task = null;
        }
        if (seconds > 0) {
            task = TIMER.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    ping();
                }
            }, seconds, seconds, TimeUnit.SECONDS);
        }
    }

    /**
     * Pings once if the connection is logged in. Any reply, an error reply too, counts as success;
     * no reply in time or no connection counts as failure.
     */
    private void ping() {
        JUMPConnection conn = connection.get();
        if (conn == null || !conn.isAuthenticated()) {
            return;
        }
        boolean success;
        try {
            conn.createPacketCollectorAndSend(new PingPacket()).nextResultOrThrow();
            success = true;
        } catch (JUMPException.NoResponseException e) {
            success = false;
        } catch (JUMPException.NotConnectedException e) {
            success = false;
        } catch (JUMPException e) {
            success = true;
        }
        for (PingFailedListener listener : listeners) {
            if (success) {
                listener.pingSuccess();
            } else {
                listener.pingFailed();
            }
        }
    }
}
