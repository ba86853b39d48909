package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.List;

/**
 * Cards of all contacts of the current user.
 */
public class RosterVCardsPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -8876379426986181920L;

	/**
	 * Reply to a VCardPacket of type roster; one entry per contact, null until set.
	 */
	private List<VCardEntity> vcards;

	public List<VCardEntity> getVcards() {
		return vcards;
	}

	public void setVcards(List<VCardEntity> vcards) {
		this.vcards = vcards;
	}
}
