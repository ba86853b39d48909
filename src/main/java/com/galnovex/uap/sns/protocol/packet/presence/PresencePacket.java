/*
 * Models a user's presence: an optional show state, free-text status, priority, type and a
 * timestamp, on top of BasicJumpPacket's fields. A null type is read as available. Equality and
 * hashing combine the base class's result with priority, show, status and type. The timestamp is
 * left out of both, so two packets that differ only in ts compare equal.
 */
package com.galnovex.uap.sns.protocol.packet.presence;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

public class PresencePacket extends BasicJumpPacket {

    private static final long serialVersionUID = 249475292411138932L;

    /**
     * Set by PresencePacketBuilder's status-change packet; its online and offline packets leave
     * priority null.
     */
    public static final int DEFAULT_PRIORITY = 10;

    public static enum Show {
        // 展示状态
        // chat：闲聊；
        // away：离开；
        // xa：长时间离开；
        // dnd：忙碌；
        chat, away, xa, dnd;
    }

    public static enum Type {
        // 状态 available, 在线
        // ：在线状态引起的；
        // unavailable, 不可用
        // ：离线引起的；
        // error, 异常
        // ：异常引起的；
        // subscribe, 加好友
        // ：加好友引起的；
        // subscribed, 加好友成功
        // ：加好友成功引起的；
        // unsubscribe, 删好友
        // ：删好友引起的；
        // unsubscribed，删好友成功
        // ：删好友成功引起的；
        available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error;
    }

    private Show show;
    private String status;
    private Integer priority;
    private Type type;
    private long ts;

    public PresencePacket () {
        super(null, null, null, false);
    }

    public PresencePacket (String groupId, Type type) {
        super(null, groupId);
        this.type = type;
    }

    /**
     * A null type counts as online, so a packet from the no-arg constructor reports true; every
     * non-null type except available reports false.
     */
    public boolean available () {
        return type == null || type == Type.available;
    }

    @Override
    public boolean equals (Object obj) {
        if (this == obj) return true;
        // Base-class fields are compared first, then the exact runtime class, so a subclass
        // instance never equals a plain PresencePacket.
        if (!super.equals(obj)) return false;
        if (getClass() != obj.getClass()) return false;

        PresencePacket other = (PresencePacket) obj;
        if (priority == null) {
            if (other.priority != null) return false;
        } else if (!priority.equals(other.priority)) return false;

        // Enums compare by identity, while status and priority need null-aware equals.
        if (show != other.show) return false;
        if (status == null) {
            if (other.status != null) return false;
        } else if (!status.equals(other.status)) return false;

        if (type != other.type) return false;

        return true;
    }

    public Integer getPriority () {
        return priority;
    }

    public Show getShow () {
        return show;
    }

    public String getStatus () {
        return status;
    }

    public long getTs () {
        return ts;
    }

    public Type getType () {
        return type;
    }

    @Override
    public int hashCode () {
        final int prime = 31;
        // Seeded with the base hash and folded with 31 over the same fields equals compares, so
        // equal packets hash alike.
        int result = super.hashCode();
        result = prime * result + ((priority == null) ? 0 : priority.hashCode());
        result = prime * result + ((show == null) ? 0 : show.hashCode());
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    public void setPriority (Integer priority) {
        this.priority = priority;
    }

    public void setShow (Show show) {
        this.show = show;
    }

    public void setStatus (String status) {
        this.status = status;
    }

    public void setTs (long ts) {
        this.ts = ts;
    }

    public void setType (Type type) {
        this.type = type;
    }

    @Override
    public String toString () {
        // Leaves out ts.
        return "PresencePacket [type=" + type + ", show=" + show + ", status=" + status + ", priority=" + priority + ", id=" + id + ", from=" + from + ", to=" + to + "]";
    }

}
