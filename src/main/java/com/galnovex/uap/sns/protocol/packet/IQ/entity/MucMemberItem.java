package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * A member of a group.
 */
public class MucMemberItem implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -5515462976074006814L;

	/**
	 * Standing of the member in the room.
	 */
	public enum Affiliation {
		owner, admin, member, outcast, none;
	}

	/**
	 * Role of the member in the current session of the room.
	 */
	public enum Role {
		moderator, participant, visitor, none;
	}

	/**
	 * All fields start null; nothing here checks them before they are sent.
	 */
	private String jid;

	private String name;

	private String photo;

	/**
	 * Null means unset, while none is an explicit value for no standing in the room.
	 */
	private Affiliation affiliation;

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

	public Affiliation getAffiliation() {
		return affiliation;
	}

	public void setAffiliation(Affiliation affiliation) {
		this.affiliation = affiliation;
	}
}
