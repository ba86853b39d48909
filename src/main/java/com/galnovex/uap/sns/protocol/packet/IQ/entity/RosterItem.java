package com.galnovex.uap.sns.protocol.packet.IQ.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

import java.util.List;

/**
 * A contact of the roster. Subscription travels as the name of a {@link Subscription}
 * constant, e.g. "both"; ask and recv are 1 while a request is pending.
 */
public class RosterItem implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -7483928484470179113L;

	/**
	 * Subscription states; remove asks the server to drop the contact.
	 */
	public enum Subscription {
		none, to, from, both, remove;
	}

	private String jid;

	private String name;

	/**
	 * Kept as text, so write Subscription.name(); Subscription.valueOf throws for null or unknown
	 * text.
	 */
	private String subscription;

	/** pending request sent by this user, 1 when pending */
	private int ask;

	/** pending request received from the contact, 1 when pending */
	private int recv;

	/**
	 * May be null; nothing here replaces it with an empty list.
	 */
	private List<String> groups;

	private String photo;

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

	public String getSubscription() {
		return subscription;
	}

	public void setSubscription(String subscription) {
		this.subscription = subscription;
	}

	/**
	 * An int that is never set reads 0, which counts as no pending request.
	 */
	public int getAsk() {
		return ask;
	}

	public void setAsk(int ask) {
		this.ask = ask;
	}

	public int getRecv() {
		return recv;
	}

	public void setRecv(int recv) {
		this.recv = recv;
	}

	public List<String> getGroups() {
		return groups;
	}

	public void setGroups(List<String> groups) {
		this.groups = groups;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
