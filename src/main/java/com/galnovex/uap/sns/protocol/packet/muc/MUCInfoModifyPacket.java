/*
 * Renames a group: naturalLanguageName carries the new name, and the room jid is the packet's to.
 */
package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Renames the group the packet is sent to.
 */
public class MUCInfoModifyPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 1102246628070461409L;

	private String naturalLanguageName;

	public MUCInfoModifyPacket() {
	}

	/**
	 * Passes null as from and roomJid as to, the same (from, to) order that SIPResponsePacket uses
	 * for this base constructor.
	 */
	public MUCInfoModifyPacket(String roomJid) {
		super(null, roomJid);
	}

	public String getNaturalLanguageName() {
		return naturalLanguageName;
	}

	public void setNaturalLanguageName(String naturalLanguageName) {
		this.naturalLanguageName = naturalLanguageName;
	}
}
