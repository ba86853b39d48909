package com.galnovex.uap.sns.protocol.packet.IQ.sync;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups added to and removed from the client's list since the last sync.
 */
public class MUCIncrementalSyncPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -2493918159007497120L;

	/**
	 * Both lists start empty, so addItem and addRemove work at once; setting either to null makes
	 * them throw.
	 */
	private List<MUCSyncItem> items = new ArrayList<MUCSyncItem>();

	/** ids of the removed groups */
	private List<String> removes = new ArrayList<String>();

	public void addItem(MUCSyncItem item) {
		items.add(item);
	}

	/**
	 * Takes an id as in MUCSyncItem.getId; duplicates, or an id both added and removed, are kept.
	 */
	public void addRemove(String id) {
		removes.add(id);
	}

	public List<MUCSyncItem> getItems() {
		return items;
	}

	public void setItems(List<MUCSyncItem> items) {
		this.items = items;
	}

	public List<String> getRemoves() {
		return removes;
	}

	public void setRemoves(List<String> removes) {
		this.removes = removes;
	}
}
