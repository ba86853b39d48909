/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;

import org.jump.filter.JumpReplyFilter;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Passes the delivery receipts (MessageReceiptsPacket) a connection receives to the
 * ReceiptReceivedListeners.
 */
public class DeliveryReceiptManager {

    private static final Map<JUMPConnection, DeliveryReceiptManager> INSTANCES = new WeakHashMap<JUMPConnection, DeliveryReceiptManager>();

    private final Set<ReceiptReceivedListener> listeners = new CopyOnWriteArraySet<ReceiptReceivedListener>();

    private DeliveryReceiptManager(JUMPConnection connection) {
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(JumpPacket packet) {
                MessageReceiptsPacket receipt = (MessageReceiptsPacket) packet;
                for (ReceiptReceivedListener listener : listeners) {
                    listener.onReceiptReceived(receipt.getId(), receipt.getState(), receipt.getDateline());
                }
            }
        }, new JumpReplyFilter(MessageReceiptsPacket.class));
    }

    /**
     * @return the one manager of the connection
     */
    public static synchronized DeliveryReceiptManager getInstanceFor(JUMPConnection connection) {
        DeliveryReceiptManager manager = INSTANCES.get(connection);
        if (manager == null) {
            manager = new DeliveryReceiptManager(connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    public void addReceiptReceivedListener(ReceiptReceivedListener listener) {
        listeners.add(listener);
    }
}
