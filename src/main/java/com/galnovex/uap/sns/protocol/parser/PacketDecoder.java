package com.galnovex.uap.sns.protocol.parser;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;

public interface PacketDecoder {

    /**
     * decode byte[] input into jumpPacket object;
     * 
     * @param fileContent
     * @return
     */
    public JumpPacket decode (byte[] fileContent);

    /**
     * decode byte[] input into jumpPacket object;
     * 
     * @param header
     *            protocal header data in byte[] format
     * @param body
     *            protocal body data in byte[] format
     * @return
     */
    public JumpPacket decode (byte[] header, byte[] body);

    /**
     * decode a JSON packet list into a PacketList object;
     */
    public PacketList decode (String jsonString);

}
