/*
 * Wraps a single list of PubaccountItem, the same entity that PubaccountItemsResultPacket uses for
 * the accounts the user follows.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;

import java.util.List;

/**
 * Public accounts found by a search.
 */
public class PubaccountSearchResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 1012123090793974182L;

	/**
	 * Null until set, and stored by reference, so changes to the caller's list show through
	 * getItems.
	 */
	private List<PubaccountItem> items;

	public List<PubaccountItem> getItems() {
		return items;
	}

	public void setItems(List<PubaccountItem> items) {
		this.items = items;
	}
}
