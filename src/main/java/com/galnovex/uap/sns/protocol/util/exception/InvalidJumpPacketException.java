package com.galnovex.uap.sns.protocol.util.exception;

/**
 * Thrown when the bytes read from a stream are not a valid packet.
 */
public class InvalidJumpPacketException extends Exception {

	private static final long serialVersionUID = -1826530497284437753L;

	/**
	 * Checked, so every caller that reads packets must handle or declare it.
	 */
	public InvalidJumpPacketException(String message) {
		super(message);
	}
}
