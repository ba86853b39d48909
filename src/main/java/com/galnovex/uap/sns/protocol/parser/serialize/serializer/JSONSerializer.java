package com.galnovex.uap.sns.protocol.parser.serialize.serializer;

import com.alibaba.fastjson.JSON;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import java.nio.charset.Charset;

/**
 * Writes a packet as JSON through its getters, in UTF-8.
 */
public class JSONSerializer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public byte[] serialize (JumpPacket packet) {
        // Only getters are written, so a field without one never reaches the body.
        return JSON.toJSONString(packet).getBytes(UTF_8);
    }
}
