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

	private String username;

	private String password;

	private String resource;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
}
