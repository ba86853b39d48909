package com.galnovex.uap.sns.protocol.packet.IQ.roster;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;

/**
 * Change of one roster contact, sent by the client and pushed by the server.
 */
public class RosterPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 4767846036717222260L;

	/**
	 * One contact per packet; subscription remove asks the server to drop it.
	 */
	private RosterItem item;

	public RosterItem getItem() {
		return item;
	}

	public void setItem(RosterItem item) {
		this.item = item;
	}
}
