package com.galnovex.uap.sns.protocol.packet.error;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Error reply of the server. It carries the request id it answers, a numeric code
 * (e.g. 4001, 4010) and a readable text.
 */
public class ErrorPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 6227345614894155256L;

	/**
	 * Primitive int, so a body without a code reads as 0, not as a real error code.
	 */
	private int code;

	private String text;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
