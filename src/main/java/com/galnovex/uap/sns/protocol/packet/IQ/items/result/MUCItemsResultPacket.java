/*
 * Wraps a single list of MUCItem for the reply that lists the user's own groups.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.items.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;

import java.util.List;

/**
 * Groups of the current user.
 */
public class MUCItemsResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -3228899198580240614L;

	/**
	 * Null until setItems runs, and the list is kept by reference rather than copied, so later
	 * edits to it show in the packet.
	 */
	private List<MUCItem> items;

	public List<MUCItem> getItems() {
		return items;
	}

	public void setItems(List<MUCItem> items) {
		this.items = items;
	}
}
