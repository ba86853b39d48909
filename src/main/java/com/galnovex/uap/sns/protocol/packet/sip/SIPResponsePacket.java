package com.galnovex.uap.sns.protocol.packet.sip;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Answer to a call invitation: a code, an error text and the server.
 */
public class SIPResponsePacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -8722081266274796857L;

	/**
	 * Primitive, so a missing code reads as 0.
	 */
	private int code;

	private String error;

	private SIPServerInfo server;

	public SIPResponsePacket() {
	}

	/**
	 * Sets from and to together, for a reply addressed back to the inviter.
	 */
	public SIPResponsePacket(String from, String to) {
		super(from, to);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public SIPServerInfo getServer() {
		return server;
	}

	public void setServer(SIPServerInfo server) {
		this.server = server;
	}
}
