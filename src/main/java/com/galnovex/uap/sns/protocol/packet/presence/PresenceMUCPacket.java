/*
 * Models room presence: a target formed by joining a group id and a user id with a slash, plus a
 * type string where null means available and a fixed string marks leaving.
 */
package com.galnovex.uap.sns.protocol.packet.presence;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

public class PresenceMUCPacket extends BasicJumpPacket {

    /**
     * Null stands for available, so a packet whose type was never set already counts as a join.
     */
    public static final String TYPE_AVAILABLE = null;
    public static final String TYPE_UNAVAILABLE = "unavailable";
    private static final long serialVersionUID = -112967904895139294L;
    public static final String XMLNS = "http://jabber.org/protocol/muc";

    private String type;

    public PresenceMUCPacket () {
        super();
    }

    public PresenceMUCPacket (String groupId, String userId, String type) {
        // For groupId "g1" and userId "u2", the second argument is "g1/u2".
        super(null, groupId+"/"+userId);
        this.type = type;
    }

    public String getType () {
        return type;
    }

    public void setType (String type) {
        this.type = type;
    }

}
