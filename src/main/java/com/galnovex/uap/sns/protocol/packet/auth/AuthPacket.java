package com.galnovex.uap.sns.protocol.packet.auth;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Login request of a connection: the user name, the token issued for it and the
 * resource (client name) the session is bound to.
 */
public class AuthPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -3339729879148326107L;

	private String username;

	/**
	 * Must be the token issued for this same username; it is serialized into the body like any
	 * other field.
	 */
	private String token;

	private String resource;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}
}
