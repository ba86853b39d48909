/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump.filter;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Accepts the packets of one packet class (and its subclasses).
 */
public class JumpReplyFilter implements JumpPacketFilter {

    private final Class<? extends JumpPacket> packetClass;

    public JumpReplyFilter(Class<? extends JumpPacket> packetClass) {
        this.packetClass = packetClass;
    }

    @Override
    public boolean accept(JumpPacket packet) {
        return packetClass.isInstance(packet);
    }
}
