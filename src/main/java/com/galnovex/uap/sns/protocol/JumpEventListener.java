package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.error.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.error.StreamErrorPacket;

/**
 * Receives what a JumpReader reads: every packet, then the typed event of an error or stream end
 * packet, and the read errors and the shutdown of the reader.
 */
public interface JumpEventListener {

	void exceptionCaught(Throwable cause);

	void readerShutdown();

	/**
	 * @param size
	 *            packet size including the 13-byte header
	 */
	void packetReceived(JumpPacket packet, int size);

	/**
	 * This follows packetReceived for the same stream error packet.
	 */
	void onStreamError(StreamErrorPacket packet);

	/**
	 * This follows packetReceived for the same error packet.
	 */
	void errorPacketReceived(ErrorPacket packet);

	void streamEndPacketReveived();
}
