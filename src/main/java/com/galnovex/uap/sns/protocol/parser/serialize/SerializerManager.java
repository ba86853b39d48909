/*
 * Hands out one shared JSON serializer for every packet.
 */
package com.galnovex.uap.sns.protocol.parser.serialize;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.serialize.serializer.JSONSerializer;

public class SerializerManager {

    private static final JSONSerializer serializer = new JSONSerializer();

    /**
     * Every packet is written as JSON.
     */
    public static JSONSerializer getSerializer (JumpPacket packet) {
        // The same instance is returned on each call, which works because JSONSerializer has no
        // instance fields.
        return serializer;
    }
}
