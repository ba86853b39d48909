/*
 * Carries the data of one room-member notification: an affiliation and a role typed by
 * MucMemberItem's enums, plus jid, name and a type string. Each field has a plain getter and
 * setter with no validation or defaults, so a field stays null until it is set.
 */
package com.galnovex.uap.sns.protocol.packet.presence;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

public class PresenceMUCNotifyPacket extends BasicJumpPacket {

    private static final long serialVersionUID = -7371649399046374640L;
    private MucMemberItem.Affiliation affiliation;
    private String jid;
    private String name;
    private MucMemberItem.Role role;
    /**
     * Kept as a plain string rather than an enum, so any value passes through unchecked.
     */
    private String type;

    public MucMemberItem.Affiliation getAffiliation () {
        return affiliation;
    }

    public String getJid () {
        return jid;
    }

    public String getName () {
        return name;
    }

    public MucMemberItem.Role getRole () {
        return role;
    }

    public String getType () {
        return type;
    }

    public void setAffiliation (MucMemberItem.Affiliation affiliation) {
        this.affiliation = affiliation;
    }

    public void setJid (String jid) {
        this.jid = jid;
    }

    public void setName (String name) {
        this.name = name;
    }

    public void setRole (MucMemberItem.Role role) {
        this.role = role;
    }

    public void setType (String type) {
        this.type = type;
    }
}
