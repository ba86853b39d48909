package com.galnovex.uap.sns.protocol.packet.sip;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a call with the invitees; type is 1 for a chat and 2 for a group chat.
 */
public class SIPInitiatePacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -2986977245940028011L;

	/**
	 * Starts as an empty list, so addInvitee works at once; setInvitees(null) makes a later
	 * addInvitee throw.
	 */
	private List<String> invitees = new ArrayList<String>();

	/**
	 * 1 for a chat, 2 for a group chat, 0 when unset.
	 */
	private int type;

	public void addInvitee(String invitee) {
		invitees.add(invitee);
	}

	public List<String> getInvitees() {
		return invitees;
	}

	public void setInvitees(List<String> invitees) {
		this.invitees = invitees;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
