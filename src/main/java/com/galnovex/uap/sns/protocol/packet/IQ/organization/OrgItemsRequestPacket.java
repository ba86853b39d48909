package com.galnovex.uap.sns.protocol.packet.IQ.organization;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Asks for the children of a node of the organisation tree.
 */
public class OrgItemsRequestPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 1028722963403922188L;

	/** id of the parent node */
	private String pid;

	public OrgItemsRequestPacket() {
	}

	/**
	 * pid takes the id of the OrgItemEntity whose children are wanted.
	 */
	public OrgItemsRequestPacket(String pid) {
		this.pid = pid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}
}
