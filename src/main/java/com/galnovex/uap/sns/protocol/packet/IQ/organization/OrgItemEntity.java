package com.galnovex.uap.sns.protocol.packet.IQ.organization;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * A department of the organisation tree; leaf is true when it has no sub-department.
 */
public class OrgItemEntity implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -5850004932020109374L;

	private String id;

	private String name;

	/**
	 * Primitive, so it reads false when unset; false means children can be asked for by this id.
	 */
	private boolean leaf;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}
}
