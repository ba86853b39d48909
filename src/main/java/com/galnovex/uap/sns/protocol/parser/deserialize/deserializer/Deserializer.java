package com.galnovex.uap.sns.protocol.parser.deserialize.deserializer;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Each call maps one body text to one packet.
 */
public interface Deserializer {

    /**
     * @param body
     *            the packet body as text; empty or null for a header-only packet
     */
    JumpPacket deserialize (String body);
}
