/*
 * Describes one user as a jid, a name, a photo and an email, kept and returned unchanged by plain
 * getters and setters. It fills UserSearchResultPacket and the user list of OrgItemsResultPacket.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * A user in a search result or in an organisation node.
 */
public class UserItem implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -2499871914373170816L;

	private String jid;

	private String name;

	private String photo;

	/**
	 * Any string is kept, with no address format check, and it stays null until set.
	 */
	private String email;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
