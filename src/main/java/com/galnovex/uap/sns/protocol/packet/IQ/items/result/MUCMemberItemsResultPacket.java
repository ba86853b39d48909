/*
 * Wraps a single list of MucMemberItem, each holding a jid, a name, a photo and an affiliation.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.items.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.util.List;

/**
 * Members of the group named by from.
 */
public class MUCMemberItemsResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 7389783515665153273L;

	/**
	 * Null until setItems runs, and it is stored by reference, so the caller's list and the packet
	 * share any later change.
	 */
	private List<MucMemberItem> items;

	public List<MucMemberItem> getItems() {
		return items;
	}

	public void setItems(List<MucMemberItem> items) {
		this.items = items;
	}
}
