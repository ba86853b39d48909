package com.galnovex.uap.sns.protocol.packet.IQ.entity.sync;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * A group the client keeps, sent in a group sync.
 */
public class MUCSyncItem implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 7508705373202198289L;

	/**
	 * Groups are keyed by this id; MUCIncrementalSyncPacket lists removed groups by the same id.
	 */
	private String id;

	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
