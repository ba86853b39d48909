package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * A group (chat room) in a listing or search result.
 */
public class MUCItem implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 316185696948457165L;

	/** jid of the room */
	private String jid;

	/** natural-language name of the room */
	private String name;

	/**
	 * Shared by group listings and group searches, so a change here alters both results.
	 */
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
}
