/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump.filter;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Accepts a packet that either of two filters accepts.
 */
public class OrJumpFilter implements JumpPacketFilter {

    private final JumpPacketFilter first;

    private final JumpPacketFilter second;

    public OrJumpFilter(JumpPacketFilter first, JumpPacketFilter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept(JumpPacket packet) {
        return first.accept(packet) || second.accept(packet);
    }
}
