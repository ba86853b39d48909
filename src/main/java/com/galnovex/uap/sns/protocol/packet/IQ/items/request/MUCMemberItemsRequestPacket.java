package com.galnovex.uap.sns.protocol.packet.IQ.items.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Asks for the members of the group the packet is sent to.
 */
public class MUCMemberItemsRequestPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 3744165331291130836L;

	public MUCMemberItemsRequestPacket() {
	}

	/**
	 * The room goes in as the address; the no-argument form leaves it unset.
	 */
	public MUCMemberItemsRequestPacket(String roomJid) {
		super(null, roomJid);
	}
}
