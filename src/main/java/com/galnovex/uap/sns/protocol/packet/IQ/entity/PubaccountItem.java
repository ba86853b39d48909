/*
 * Describes one public account as a jid, a name, a photo and a numeric type, with getters and
 * setters that store and return each value as given. Lists of it fill PubaccountItemsResultPacket
 * and PubaccountSearchResultPacket.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * A public account in a listing or search result.
 */
public class PubaccountItem implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 5612702439721490998L;

	private String jid;

	private String name;

	private String photo;

	/**
	 * Starts at 0 when never set, and no range is checked.
	 */
	private int type;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
