package com.galnovex.uap.sns.protocol.packet.IQ;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Empty reply of the server that only confirms the request with the same id.
 */
public class IQResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -4478973866653332468L;
}
