/*
 * Describes the SIP server a call is held on, by host, port and login, and travels nested in the
 * bodies of call invitations and responses.
 */
package com.galnovex.uap.sns.protocol.packet.sip;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * The SIP server a call is held on.
 */
public class SIPServerInfo implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 4379921345173628548L;

	private String host;

	/**
	 * Being a primitive int, it reads as 0 when the JSON has no port field.
	 */
	private int port;

	private String username;

	private String password;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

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
}
