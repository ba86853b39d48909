package com.galnovex.uap.sns.protocol.parser.deserialize.deserializer;

import com.alibaba.fastjson.JSON;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Reads a JSON body into one packet class.
 */
public class JSONDeserializer implements Deserializer {

    private final Class<? extends JumpPacket> packetClass;

    public JSONDeserializer (Class<? extends JumpPacket> packetClass) {
        this.packetClass = packetClass;
    }

    /**
     * An empty or null body still gives a new packet, read as the empty object.
     */
    @Override
    public JumpPacket deserialize (String body) {
        // Parsing "{}" instead of empty text gives an instance with default fields rather than
        // null.
        return JSON.parseObject(body == null || body.isEmpty() ? "{}" : body, packetClass);
    }
}
