package com.galnovex.uap.sns.protocol.packet.sip;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Invitation to a call from the sender, with the server it is held on.
 */
public class SIPInvitePacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 6867502903683240914L;

	/**
	 * Where to join the call; null when the body lacks server.
	 */
	private SIPServerInfo server;

	public SIPServerInfo getServer() {
		return server;
	}

	public void setServer(SIPServerInfo server) {
		this.server = server;
	}
}
