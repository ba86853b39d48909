/*
 * Wraps a single list of UserItem, the same entity the organisation result uses for its people.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.result;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;

import java.util.List;

/**
 * Users found by a search.
 */
public class UserSearchResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 7907068296697343352L;

	/**
	 * Null until setItems runs, and the given list is kept itself, not a copy.
	 */
	private List<UserItem> items;

	public List<UserItem> getItems() {
		return items;
	}

	public void setItems(List<UserItem> items) {
		this.items = items;
	}
}
