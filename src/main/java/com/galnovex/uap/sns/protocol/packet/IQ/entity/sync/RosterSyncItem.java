package com.galnovex.uap.sns.protocol.packet.IQ.entity.sync;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * A contact the client keeps, sent in a roster sync.
 */
public class RosterSyncItem implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -4632453742838534874L;

	/**
	 * Removed contacts are listed by this jid in RosterIncrementalSyncPacket.removes, not as
	 * items.
	 */
	private String jid;

	private String name;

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
