/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Gets the inbound packets its filter accepts, on the connection's listener thread.
 */
public interface PacketListener {

    void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException;
}
