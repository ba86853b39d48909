package com.galnovex.uap.sns.protocol.packet;

/**
 * Sent when a side closes the stream.
 */
public class StreamEndPacket extends BasicJumpPacket {

	/**
	 * Declares no fields of its own, so the class itself is the whole meaning.
	 */
	private static final long serialVersionUID = 5124390251983170046L;
}
