package com.galnovex.uap.sns.protocol.packet;

import java.io.Serializable;

/**
 * A packet of the JUMP protocol: a 13-byte header followed by its JSON body.
 */
public interface JumpPacket extends Serializable {

	/**
	 * The server answers a request with a packet of the same id, which pairs the reply with its
	 * request.
	 */
	String getId();

	String getFrom();

	String getTo();
}
