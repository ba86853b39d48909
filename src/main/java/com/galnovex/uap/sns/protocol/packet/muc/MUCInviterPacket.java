package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.List;

/**
 * Invites users into the group the packet is sent to.
 */
public class MUCInviterPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -83934352494639398L;

	/** full jids of the invited users */
	private List<String> invitees;

	/** invitation text */
	private String reason;

	/**
	 * Full jids, as in MUCCreatePacket; the group comes from the packet's to.
	 */
	public List<String> getInvitees() {
		return invitees;
	}

	public void setInvitees(List<String> invitees) {
		this.invitees = invitees;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
