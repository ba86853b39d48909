package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.List;

/**
 * Removes members from the group the packet is sent to.
 */
public class MUCKickOutMemberPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -3732965426277019152L;

	/** jids of the removed members */
	private List<String> members;

	/**
	 * Members to remove; the group is the packet's to, so set that as well.
	 */
	public List<String> getMembers() {
		return members;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}
}
