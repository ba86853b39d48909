/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump.filter;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Chooses the packets a PacketListener gets.
 */
public interface JumpPacketFilter {

    boolean accept(JumpPacket packet);
}
