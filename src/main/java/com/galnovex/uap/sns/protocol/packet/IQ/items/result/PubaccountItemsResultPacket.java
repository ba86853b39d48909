package com.galnovex.uap.sns.protocol.packet.IQ.items.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;

import java.util.List;

/**
 * Public accounts the current user follows; the server also pushes it when one is added.
 */
public class PubaccountItemsResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -3352859346772318012L;

	/**
	 * A push after one account is added uses this same list; it stays null until set.
	 */
	private List<PubaccountItem> items;

	public List<PubaccountItem> getItems() {
		return items;
	}

	public void setItems(List<PubaccountItem> items) {
		this.items = items;
	}
}
