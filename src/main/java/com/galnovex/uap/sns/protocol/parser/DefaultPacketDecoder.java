/*
 * Turns wire data into packets along three paths: a full frame of header plus body, a header and a
 * body given separately, or a JSON list whose entries carry a Base64 opcode and a body string.
 * Every path ends in the private decode, which asks DeserializerManager's singleton for a
 * Deserializer for the opcode and passes it the body text. An opcode with no deserializer yields
 * null. Malformed input surfaces as IllegalArgumentException.
 */
package com.galnovex.uap.sns.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.deserialize.DeserializerManager;
import com.galnovex.uap.sns.protocol.parser.deserialize.deserializer.Deserializer;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketEntities;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketEntity;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;
import com.galnovex.uap.sns.protocol.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;

public class DefaultPacketDecoder implements PacketDecoder {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Returns null rather than throwing when no deserializer is found; the JSON path turns that
     * null into an error, while the byte paths return it to the caller.
     */
    private JumpPacket decode (Header.OpCode opCode, String body) {
        Deserializer deserializer = DeserializerManager.getInstance().getDeserializer(opCode);
        if (deserializer == null) {
            return null;
        }
        return deserializer.deserialize(body);
    }

    private Header.OpCode validatePacket (byte[] fileContent, int packetSizeWithoutHeader) {

        // An unreadable opcode gives null; the error message then holds the raw bytes and, if any
        // bytes follow the header, the body as UTF-8 text.
        Header.OpCode code = Header.getOpcodeFromPacket(fileContent);
        if (code == null) {
            String errMsg = "invalid packet header " + Arrays.toString(fileContent);
            // 13 is the header length
            if (fileContent.length > 13) {
                byte[] body = Header.getBodyBytes(fileContent);
                errMsg += " with body: " + new String(body, UTF_8);
            }
            throw new IllegalArgumentException(errMsg);
        }

        // The length recorded in the header must equal the bytes actually present after it, so a
        // 113-byte frame passes only if the header records 100.
        int targetPacketSizeWithoutHeader = Header.getPacketSize(fileContent);
        if (targetPacketSizeWithoutHeader != packetSizeWithoutHeader) {
            throw new IllegalArgumentException("invalid packet, packet size is " + packetSizeWithoutHeader + " we assume should be " + targetPacketSizeWithoutHeader + ", "
                    + " maybe broken.");
        }
        return code;
    }

    @Override
    public JumpPacket decode (byte[] fileContent) {

        // The length check runs before body extraction, so a truncated or padded frame fails
        // before any deserializer sees it.
        Header.OpCode code = validatePacket(fileContent, fileContent.length - 13);
        byte[] bodyBytes = Header.getBodyBytes(fileContent);

        // The body is UTF-8 text, as the serializer writes it, for this and the two-array
        // overload.
        return decode(code, new String(bodyBytes, UTF_8));
    }

    @Override
    public JumpPacket decode (byte[] header, byte[] body) {
        // A null body is passed on as null text rather than as an empty string.
        Header.OpCode code = Header.getOpcodeFromPacket(header);
        return decode(code, body != null ? new String(body, UTF_8) : null);
    }

    @Override
    public PacketList decode (String json) {
        try {
            PacketList packetList = new PacketList();
            PacketEntities jsonPacketList = JSON.parseObject(json, PacketEntities.class);
            if (null != jsonPacketList) {
                if (null != jsonPacketList.getPackets() && jsonPacketList.getPackets().size() > 0) {
                    for (PacketEntity packet : jsonPacketList.getPackets()) {
                        // base64 解码
                        byte[] originOpCodeBytes;
                        try {
                            // The opcode arrives Base64-encoded; an UnsupportedEncodingException
                            // from decoding is rethrown as IllegalArgumentException.
                            originOpCodeBytes = Base64.decode(packet.getOpcode());
                        } catch (UnsupportedEncodingException e) {
                            throw new IllegalArgumentException(e);
                        }
                        JumpPacket jumpPacket = decode(Header.OpCode.fromBytes(originOpCodeBytes), packet.getBody());
                        // Unlike the byte paths, an unknown opcode here aborts the whole list.
                        if (null == jumpPacket) {
                            throw new IllegalArgumentException("Invalid json of packet, cann not find specified packet.");
                        }
                        packetList.addPackets(jumpPacket);
                    }
                }
                // Paging fields are copied even when no packets were listed, and a null parse
                // result yields an empty PacketList.
                packetList.setVersion(jsonPacketList.getVersion());
                packetList.setCount(jsonPacketList.getCount());
                packetList.setSize(jsonPacketList.getSize());
                packetList.setStart(jsonPacketList.getStart());
            }
            return packetList;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
