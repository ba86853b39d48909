package com.galnovex.uap.sns.protocol.packet.IQ.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Asks for the files of a group.
 */
public class MUCFilesRequestPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -563699524275693209L;
}
