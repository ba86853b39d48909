package com.galnovex.uap.sns.protocol.parser;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

public interface PacketEncoder {

    /**
     * encode packet object into byte[]
     * 
     * @param packet
     * @return
     */
    byte[] encode (JumpPacket packet);

    /**
     * encode the requestId and packet object into byte[]
     * 
     * @param requestId
     * @param packet
     * @return
     */
    byte[] encode (int requestId, JumpPacket packet);
}
