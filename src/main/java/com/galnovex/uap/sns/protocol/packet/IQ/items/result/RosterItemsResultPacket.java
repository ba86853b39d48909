/*
 * Wraps a single list of RosterItem, each with its subscription, pending flags and groups.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.items.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;

import java.util.List;

/**
 * Roster of the current user.
 */
public class RosterItemsResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 8527725190355375568L;

	/**
	 * Null until setItems runs, which keeps the given list itself rather than a copy.
	 */
	private List<RosterItem> items;

	public List<RosterItem> getItems() {
		return items;
	}

	public void setItems(List<RosterItem> items) {
		this.items = items;
	}
}
