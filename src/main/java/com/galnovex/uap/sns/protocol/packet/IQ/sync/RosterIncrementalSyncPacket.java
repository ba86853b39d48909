package com.galnovex.uap.sns.protocol.packet.IQ.sync;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Contacts added to and removed from the client's roster since the last sync.
 */
public class RosterIncrementalSyncPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -2735116474964080885L;

	/**
	 * Both lists start empty, so the add methods work at once; setting either to null makes them
	 * throw.
	 */
	private List<RosterSyncItem> items = new ArrayList<RosterSyncItem>();

	/** jids of the removed contacts */
	private List<String> removes = new ArrayList<String>();

	public void addItem(RosterSyncItem item) {
		items.add(item);
	}

	/**
	 * Takes a contact jid as in RosterSyncItem.getJid; duplicates are kept, not merged.
	 */
	public void addRemove(String id) {
		removes.add(id);
	}

	public List<RosterSyncItem> getItems() {
		return items;
	}

	public void setItems(List<RosterSyncItem> items) {
		this.items = items;
	}

	public List<String> getRemoves() {
		return removes;
	}

	public void setRemoves(List<String> removes) {
		this.removes = removes;
	}
}
