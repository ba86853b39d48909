/*
 * Holds one user's card as thirteen String fields, each with a getter and setter that store and
 * return the value unchanged. Nothing is validated or defaulted, so every field is null until set.
 * VCardPacket carries one card, and RosterVCardsPacket carries a list of them.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * The card of a user. Field names follow {@link VCardPacket.VCardFields}.
 */
public class VCardEntity implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 1552897711090115425L;

	/** full jid of the user the card belongs to */
	private String jid;

	/**
	 * From here on, the twelve fields match the VCardFields constants one for one, so renaming a
	 * field breaks its match with the names in enableFields. The jid field has no such constant,
	 * so enableFields can never name it.
	 */
	private String username;

	private String nickname;

	private String email;

	/**
	 * Free text rather than an enum, so any string is kept as given.
	 */
	private String gender;

	private String location;

	/**
	 * Mobile and telephone are two separate fields, and neither has its number format checked.
	 */
	private String mobile;

	/** job number */
	private String number;

	private String organization;

	/**
	 * Only a String is stored here, and the card holds no image bytes of its own.
	 */
	private String photo;

	private String position;

	private String remarks;

	private String telephone;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
