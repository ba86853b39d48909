package com.galnovex.uap.sns.protocol.packet.IQ.sync;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Full list of the groups the client keeps; it replaces the list on the server.
 */
public class MUCSyncPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 557780171622118442L;
}
