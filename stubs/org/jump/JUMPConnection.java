/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import org.jump.filter.JumpPacketFilter;

import java.io.IOException;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A connection to the JUMP server: login, packet listeners, reply collectors and the listener
 * thread. Packet listeners run one packet at a time on that thread, in the order the packets
 * came, so that they may block on a reply collector while the reader goes on reading.
 */
public abstract class JUMPConnection {

    protected final ConnectionConfiguration config;

    protected final Set<ConnectionListener> connectionListeners = new CopyOnWriteArraySet<ConnectionListener>();

    private final Map<PacketListener, JumpPacketFilter> packetListeners = new ConcurrentHashMap<PacketListener, JumpPacketFilter>();

    private final Queue<PacketCollector> collectors = new ConcurrentLinkedQueue<PacketCollector>();

    private final ScheduledThreadPoolExecutor executor;

    protected JUMPConnection(ConnectionConfiguration config) {
        this.config = config;
        executor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "JUMP listener");
                thread.setDaemon(true);
                return thread;
            }
        });
        // The thread ends when idle, so a dropped connection leaves no thread behind.
        executor.setKeepAliveTime(60, TimeUnit.SECONDS);
        executor.allowCoreThreadTimeOut(true);
    }

    public abstract void connect() throws IOException;

    public abstract void login(String user, String token, String resource) throws JUMPException;

    public abstract void loginAnonymously() throws JUMPException;

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isAuthenticated();

    /**
     * @return the full address of the logged-in user, user@service/resource; null before login
     */
    public abstract String getUser();

    public abstract void sendPacket(JumpPacket packet) throws JUMPException.NotConnectedException;

    /**
     * Sends the packet and returns the collector of its reply.
     */
    public PacketCollector createPacketCollectorAndSend(JumpPacket packet) throws JUMPException.NotConnectedException {
        PacketCollector collector = new PacketCollector(this, packet.getId());
        collectors.add(collector);
        try {
            sendPacket(packet);
        } catch (JUMPException.NotConnectedException e) {
            removePacketCollector(collector);
            throw e;
        }
        return collector;
    }

    void removePacketCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    /**
     * Adds a listener once; a null listener is ignored.
     */
    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            connectionListeners.remove(listener);
        }
    }

    /**
     * Adds a listener for the inbound packets the filter accepts. Adding the same listener again
     * only replaces its filter.
     */
    public void addPacketListener(PacketListener listener, JumpPacketFilter filter) {
        if (listener != null) {
            packetListeners.put(listener, filter);
        }
    }

    public void removePacketListener(PacketListener listener) {
        if (listener != null) {
            packetListeners.remove(listener);
        }
    }

    /**
     * Runs the task on the listener thread after the delay.
     */
    public void schedule(Runnable task, long delay, TimeUnit unit) {
        executor.schedule(task, delay, unit);
    }

    /**
     * Handles an inbound packet: the waiting collector takes it at once, and the packet listeners
     * get it later on the listener thread.
     */
    protected void processPacket(final JumpPacket packet) {
        for (PacketCollector collector : collectors) {
            collector.offer(packet);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                firePacketListeners(packet);
            }
        });
    }

    /**
     * Gives the packet to every packet listener whose filter accepts it, on the calling thread.
     */
    void firePacketListeners(JumpPacket packet) {
        for (Map.Entry<PacketListener, JumpPacketFilter> entry : packetListeners.entrySet()) {
            if (entry.getValue().accept(packet)) {
                try {
                    entry.getKey().processPacket(packet);
                } catch (Exception e) {
                    // One failing listener must not keep the packet from the others.
                }
            }
        }
    }
}
