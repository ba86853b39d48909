package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.List;

/**
 * Creates a group with the given name and invitees; answered by a
 * {@link MUCDetailInfoResultPacket} of type create whose from is the new room.
 */
public class MUCCreatePacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 8141086937572104783L;

	/** full jids of the invited users */
	private List<String> invitees;

	/**
	 * Name of the new group; the room jid comes from the reply's from, not from this packet.
	 */
	private String naturalLanguageName;

	public List<String> getInvitees() {
		return invitees;
	}

	public void setInvitees(List<String> invitees) {
		this.invitees = invitees;
	}

	public String getNaturalLanguageName() {
		return naturalLanguageName;
	}

	public void setNaturalLanguageName(String naturalLanguageName) {
		this.naturalLanguageName = naturalLanguageName;
	}
}
