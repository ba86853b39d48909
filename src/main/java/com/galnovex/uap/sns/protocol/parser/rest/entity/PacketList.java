/*
 * Holds a decoded packet list: packets are appended in arrival order through addPackets, and
 * version, count, size and start carry the paging fields of the received list.
 */
package com.galnovex.uap.sns.protocol.parser.rest.entity;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * A decoded JSON packet list: the packets in order, and the paging fields.
 */
public class PacketList {

    /**
     * Final and created empty, so it is never null; getPackets returns this same list, so changes
     * made through it show here.
     */
    private final List<JumpPacket> packets = new ArrayList<JumpPacket>();

    private String version;

    private int count;

    private int size;

    private int start;

    public List<JumpPacket> getPackets () {
        return packets;
    }

    /**
     * Appends one packet at the end, so the list order follows the call order.
     */
    public void addPackets (JumpPacket packet) {
        packets.add(packet);
    }

    public String getVersion () {
        return version;
    }

    public void setVersion (String version) {
        this.version = version;
    }

    public int getCount () {
        return count;
    }

    public void setCount (int count) {
        this.count = count;
    }

    public int getSize () {
        return size;
    }

    public void setSize (int size) {
        this.size = size;
    }

    public int getStart () {
        return start;
    }

    public void setStart (int start) {
        this.start = start;
    }
}
