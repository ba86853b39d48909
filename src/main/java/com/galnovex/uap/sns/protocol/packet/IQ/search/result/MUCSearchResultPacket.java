/*
 * Wraps a single list of MUCItem, the same entity that MUCItemsResultPacket uses for the user's
 * own groups.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;

import java.util.List;

/**
 * Groups found by a search.
 */
public class MUCSearchResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 2786956241459640793L;

	/**
	 * Null until setItems runs, and the given list is kept rather than copied.
	 */
	private List<MUCItem> items;

	public List<MUCItem> getItems() {
		return items;
	}

	public void setItems(List<MUCItem> items) {
		this.items = items;
	}
}
