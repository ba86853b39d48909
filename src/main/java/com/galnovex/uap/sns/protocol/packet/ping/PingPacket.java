package com.galnovex.uap.sns.protocol.packet.ping;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Keep-alive request; the server answers with a packet of the same id.
 */
public class PingPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 6743805637045251497L;
}
