package com.galnovex.uap.sns.protocol.packet.IQ.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Asks for the information of the group the packet is sent to.
 */
public class MUCInfoRequestPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -5810334353536934236L;

	public MUCInfoRequestPacket() {
	}

	/**
	 * The room goes in as the address; the no-argument form leaves it unset.
	 */
	public MUCInfoRequestPacket(String roomJid) {
		super(null, roomJid);
	}
}
