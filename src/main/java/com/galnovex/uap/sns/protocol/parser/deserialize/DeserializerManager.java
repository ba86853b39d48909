package com.galnovex.uap.sns.protocol.parser.deserialize;

import com.galnovex.uap.sns.protocol.OpcodeMapper;
import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.deserialize.deserializer.Deserializer;
import com.galnovex.uap.sns.protocol.parser.deserialize.deserializer.JSONDeserializer;

public class DeserializerManager {

    private static final DeserializerManager instance = new DeserializerManager();

    private DeserializerManager () {
    }

    public static DeserializerManager getInstance () {
        return instance;
    }

    /**
     * @return the deserializer of the packet class mapped to the opcode, or null when the opcode is
     *         null or has no packet class
     */
    public Deserializer getDeserializer (Header.OpCode opCode) {
        // A null opcode returns null rather than throwing, so callers must check the result.
        if (opCode == null) {
            return null;
        }
        // An opcode with no mapped packet class also gives null.
        Class<? extends JumpPacket> packetClass = OpcodeMapper.getPacketByOpCode(opCode);
        // A new deserializer is made per call; it holds only the class, so nothing is shared
        // between calls.
        return packetClass == null ? null : new JSONDeserializer(packetClass);
    }
}
