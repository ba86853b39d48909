package com.galnovex.uap.sns.protocol.packet.IQ.auth;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Login request with a plain password instead of a token.
 */
public class NonSASLAuthPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 6803261383496491853L;
}
