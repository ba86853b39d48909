/*
 * Mirrors a received JSON packet list before decoding: each PacketEntity keeps its Base64 opcode
 * and raw body, next to version and the paging numbers count, size and start. PacketList is the
 * decoded form with the same paging fields.
 */
package com.galnovex.uap.sns.protocol.parser.rest.entity;

import java.util.List;

/**
 * A JSON packet list as received: the packets still encoded, and the paging fields.
 */
public class PacketEntities {

    /**
     * Null when the JSON has no packets field; the entries stay encoded here.
     */
    private List<PacketEntity> packets;

    private String version;

    private int count;

    private int size;

    private int start;

    public List<PacketEntity> getPackets () {
        return packets;
    }

    public void setPackets (List<PacketEntity> packets) {
        this.packets = packets;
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
