/*
 * Describes one level of the organisation tree: the parent node's id and name, plus two separate
 * lists, OrgItemEntity for its departments and UserItem for its people. The four fields are
 * independent, and their plain getters and setters neither check nor copy anything.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.organization;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;

import java.util.List;

/**
 * Children of a node of the organisation tree: its departments and its users.
 */
public class OrgItemsResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -4665328781505825750L;

	/**
	 * Names the node whose children these are; the items hold no parent id of their own, so only
	 * this field ties them to it.
	 */
	private String parentId;

	private String parentName;

	/**
	 * Both lists start null and are stored as passed, so a reader must handle null as well as an
	 * empty list.
	 */
	private List<OrgItemEntity> orgItems;

	private List<UserItem> userItems;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public List<OrgItemEntity> getOrgItems() {
		return orgItems;
	}

	public void setOrgItems(List<OrgItemEntity> orgItems) {
		this.orgItems = orgItems;
	}

	public List<UserItem> getUserItems() {
		return userItems;
	}

	public void setUserItems(List<UserItem> userItems) {
		this.userItems = userItems;
	}
}
