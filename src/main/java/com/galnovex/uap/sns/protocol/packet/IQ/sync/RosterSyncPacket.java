package com.galnovex.uap.sns.protocol.packet.IQ.sync;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Full roster the client keeps; it replaces the roster on the server.
 */
public class RosterSyncPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -3353150368950737483L;
}
