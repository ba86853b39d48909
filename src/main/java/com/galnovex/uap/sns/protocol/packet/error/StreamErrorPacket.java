package com.galnovex.uap.sns.protocol.packet.error;

/**
 * Error that ends the whole stream, e.g. a text of "conflict" when the same account
 * logs in elsewhere.
 */
public class StreamErrorPacket extends ErrorPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -3527401599087153838L;
}
