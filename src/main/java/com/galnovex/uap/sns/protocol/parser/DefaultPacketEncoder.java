/*
 * Builds a frame by serializing the packet body, prefixing a header that holds the packet's opcode
 * bytes, the body length and a flag value, and joining the two.
 */
package com.galnovex.uap.sns.protocol.parser;

import com.galnovex.uap.sns.protocol.OpcodeMapper;
import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.serialize.SerializerManager;

public class DefaultPacketEncoder implements PacketEncoder {

    @Override
    public byte[] encode (int bodyFlag, JumpPacket packet) {
        if (packet == null) {
            throw new IllegalArgumentException("packet can not be null.");
        }
        byte[] bodyBytes = SerializerManager.getSerializer(packet).serialize(packet);
        // A null body counts as length 0, so the header still records a size.
        int bodyLen = bodyBytes == null ? 0 : bodyBytes.length;
        byte[] headerBytes = Header.buildHeader(OpcodeMapper.getOpCodeBytesByPacket(packet), bodyLen, bodyFlag);
        return BytesUtil.arraycat(headerBytes, bodyBytes);
    }

    @Override
    public byte[] encode (JumpPacket packet) {
        // Uses 0 as the flag value.
        return encode(0, packet);
    }

}
