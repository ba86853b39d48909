/*
 * Static factory methods that assemble presence packets for status changes, going online or
 * offline, subscription changes, and joining or leaving a room. Each call returns a new packet and
 * sets only the fields its case needs.
 */
package com.galnovex.uap.sns.protocol.packet.presence;

public class PresencePacketBuilder {

    public static PresencePacket buildChangeStatusPacket (PresencePacket.Show show) {
        PresencePacket presencePacket = new PresencePacket();
        presencePacket.setShow(show);
        // The status text is the constant's name, so Show.dnd gives "dnd"; a null show throws
        // NullPointerException here.
        presencePacket.setStatus(show.name());
        presencePacket.setPriority(PresencePacket.DEFAULT_PRIORITY);
        return presencePacket;
    }

    public static PresenceMUCPacket buildJoinMucRoomPacket (String roomId, String userId) {
        PresenceMUCPacket presenceMUCPacket = new PresenceMUCPacket();
        // Join and leave differ only in type: join keeps the null type, which PresenceMUCPacket
        // treats as available.
        presenceMUCPacket.setTo(roomId + "/" + userId);
        return presenceMUCPacket;
    }

    public static PresenceMUCPacket buildLeaveMucRoomPacket (String roomId, String userId) {
        PresenceMUCPacket presenceMUCPacket = new PresenceMUCPacket();
        presenceMUCPacket.setTo(roomId + "/" + userId);
        presenceMUCPacket.setType(PresenceMUCPacket.TYPE_UNAVAILABLE);
        return presenceMUCPacket;
    }

    public static PresencePacket buildOfflinePacket () {
        PresencePacket packet = new PresencePacket();
        packet.setType(PresencePacket.Type.unavailable);
        return packet;
    }

    public static PresencePacket buildOnlinePacket () {
        return new PresencePacket();
    }

    public static PresencePacket buildSubscribePacket (String to, PresencePacket.Type type) {
        PresencePacket presencePacket = new PresencePacket();
        presencePacket.setTo(to);
        presencePacket.setType(type);
        return presencePacket;
    }
}
