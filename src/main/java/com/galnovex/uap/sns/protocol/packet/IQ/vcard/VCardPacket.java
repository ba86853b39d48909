package com.galnovex.uap.sns.protocol.packet.IQ.vcard;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

import java.util.List;

/**
 * Card of the user the packet is sent to. A get asks for it, a set stores the
 * carried card and roster asks for the cards of all contacts (answered by {@link RosterVCardsPacket}).
 * The reply names in enableFields the {@link VCardFields} the user may see.
 */
public class VCardPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -1232771037078919329L;

	public enum Type {
		get, set, roster;
	}

	/**
	 * Fields of a card, named as in enableFields.
	 */
	public enum VCardFields {
		email, gender, location, mobile, nickname, username, number, organization, photo, position, remarks, telephone;
	}

	/**
	 * Defaults to get, so a packet built without setType asks for the card.
	 */
	private Type type = Type.get;

	private VCardEntity vcard;

	/**
	 * Entries are VCardFields names as text; left null in requests unless set.
	 */
	private List<String> enableFields;

	public VCardPacket() {
	}

	/**
	 * Type stays get here; call setType(set) to make the server store the carried card.
	 */
	public VCardPacket(VCardEntity vcard) {
		this.vcard = vcard;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public VCardEntity getVcard() {
		return vcard;
	}

	public void setVcard(VCardEntity vcard) {
		this.vcard = vcard;
	}

	public List<String> getEnableFields() {
		return enableFields;
	}

	public void setEnableFields(List<String> enableFields) {
		this.enableFields = enableFields;
	}
}
