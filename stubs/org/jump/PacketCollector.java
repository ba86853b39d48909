/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.error.ErrorPacket;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Waits for the reply to one sent packet: the first inbound packet with the same id.
 */
public class PacketCollector {

    private final JUMPConnection connection;

    private final String id;

    private final BlockingQueue<JumpPacket> reply = new ArrayBlockingQueue<JumpPacket>(1);

    PacketCollector(JUMPConnection connection, String id) {
        this.connection = connection;
        this.id = id;
    }

    /**
     * Takes the packet if it is the reply; called on the reader thread.
     */
    void offer(JumpPacket packet) {
        if (id != null && id.equals(packet.getId())) {
            reply.offer(packet);
        }
    }

    /**
     * Waits up to the default reply timeout for the reply, then stops collecting.
     *
     * @throws JUMPException.NoResponseException when no reply came in time
     * @throws JUMPException                     when the reply is an error; its message holds the
     *                                           server's code and text
     */
    @SuppressWarnings("unchecked")
    public <P extends JumpPacket> P nextResultOrThrow() throws JUMPException {
        long timeout = JUMPConfiguration.getDefaultPacketReplyTimeout();
        JumpPacket packet;
        try {
            packet = reply.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            packet = null;
        } finally {
            connection.removePacketCollector(this);
        }
        if (packet == null) {
            throw new JUMPException.NoResponseException(timeout);
        }
        if (packet instanceof ErrorPacket) {
            ErrorPacket error = (ErrorPacket) packet;
            throw new JUMPException(error.getCode() + " " + error.getText());
        }
        return (P) packet;
    }
}
