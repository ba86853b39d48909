package com.galnovex.sns.im.core;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import org.jump.ConnectionConfiguration;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpPacketFilter;
import org.jump.tcp.JUMPTCPConnection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import standin.TokenStore;
import standin.im.ImServer;

/**
 * A second user on a plain org.jump connection (resource "web"), as another client of the IM
 * server stand-in: it sends packets and keeps every packet it gets.
 */
class Peer {

    final String userId;

    final JUMPTCPConnection connection;

    private final List<JumpPacket> received = new ArrayList<JumpPacket>();

    Peer(ImServer server, TokenStore tokens, String userId) throws Exception {
        this.userId = userId;
        // Connects to the TCP port chosen at server start, under the server's service name.
        connection = new JUMPTCPConnection(new ConnectionConfiguration("127.0.0.1", server.getTcpPort(), ImServer.SERVICE_NAME));
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(JumpPacket packet) {
                // Called on the connection's thread. The lock and notifyAll wake a take() waiting
                // in another thread.
                synchronized (received) {
                    received.add(packet);
                    received.notifyAll();
                }
            }
        }, new JumpPacketFilter() {
            @Override
            public boolean accept(JumpPacket packet) {
                // Every packet is kept, and take() does the filtering by class.
                return true;
            }
        });
        connection.connect();
        // Logs in with a token from the same store the server checks, under resource "web".
        connection.login(account(), tokens.issue(userId), "web");
    }

    String account() {
        return userId + ".app.etp";
    }

    String jid() {
        // For "bob", gives "bob.app.etp@" followed by ImServer.SERVICE_NAME.
        return account() + "@" + ImServer.SERVICE_NAME;
    }

    void send(JumpPacket packet) throws JUMPException.NotConnectedException {
        connection.sendPacket(packet);
    }

    /**
     * Waits up to 10 s for the next packet of the class that was not taken yet.
     *
     * @return the packet, or null when none came
     */
    <P extends JumpPacket> P take(Class<P> type) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        synchronized (received) {
            while (true) {
                for (Iterator<JumpPacket> it = received.iterator(); it.hasNext(); ) {
                    JumpPacket packet = it.next();
                    if (type.isInstance(packet)) {
                        // Removed so each packet is taken once. Packets of other classes stay in
                        // arrival order for later calls.
                        it.remove();
                        return type.cast(packet);
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                // left is always positive here. wait(0) would block with no timeout, and the check
                // above prevents that.
                received.wait(left);
            }
        }
    }
}
