package com.galnovex.uap.sns.protocol.packet;

import com.galnovex.uap.sns.protocol.util.IDMaker;

/**
 * Base of every packet: the id that replies are matched by, the sender and the target.
 */
public abstract class BasicJumpPacket implements JumpPacket {

	private static final long serialVersionUID = -3571018520148217493L;

	protected String id;

	protected String from;

	protected String to;

	public BasicJumpPacket() {
		// Both convenience constructors always give the packet a fresh id.
		this(null, null, null, true);
	}

	public BasicJumpPacket(String from, String to) {
		this(null, from, to, true);
	}

	/**
	 * @param makeId
	 *            when true and id is null, a fresh id is made so that a reply can be matched
	 */
	public BasicJumpPacket(String id, String from, String to, boolean makeId) {
		// An explicit id is kept even when makeId is true. A null id with makeId false leaves the
		// packet without an id.
		this.id = id == null && makeId ? IDMaker.makeId() : id;
		this.from = from;
		this.to = to;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	@Override
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses the same three fields as equals, so equal packets hash alike. The fields
		// are settable, so changing one after the packet is put in a hash set hides it there.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((from == null) ? 0 : from.hashCode());
		result = prime * result + ((to == null) ? 0 : to.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The getClass comparison means packets of different subclasses are never equal. Fields
		// added by subclasses are not compared.
		if (obj == null || getClass() != obj.getClass())
			return false;
		BasicJumpPacket other = (BasicJumpPacket) obj;
		return eq(id, other.id) && eq(from, other.from) && eq(to, other.to);
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [id=" + id + ", from=" + from + ", to=" + to + "]";
	}
}
