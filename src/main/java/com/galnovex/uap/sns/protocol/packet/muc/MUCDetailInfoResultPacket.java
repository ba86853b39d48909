package com.galnovex.uap.sns.protocol.packet.muc;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import java.util.Date;
import java.util.List;

/**
 * Change of a group (from is the room jid): who did it (operator), to whom
 * (operhand), when, and the members and name after it.
 */
public class MUCDetailInfoResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -3883595923967261517L;

	/**
	 * Constants travel as their names in JSON, so renaming one breaks parsing of the server's
	 * packets.
	 */
	public enum Type {
		create, invite, exit, modify, join, kickmember;
	}

	private Type type;

	/**
	 * Members after the change, so a client can replace its list rather than patch it.
	 */
	private List<MucMemberItem> members;

	/** jid of the user who made the change */
	private String operator;

	/** jids of the users the change was made to */
	private List<String> operhand;

	/** time of the change */
	private Date creationdate;

	private String naturalLanguageName;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public List<MucMemberItem> getMembers() {
		return members;
	}

	public void setMembers(List<MucMemberItem> members) {
		this.members = members;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public List<String> getOperhand() {
		return operhand;
	}

	public void setOperhand(List<String> operhand) {
		this.operhand = operhand;
	}

	/**
	 * Null when the body has no creationdate.
	 */
	public Date getCreationdate() {
		return creationdate;
	}

	public void setCreationdate(Date creationdate) {
		this.creationdate = creationdate;
	}

	public String getNaturalLanguageName() {
		return naturalLanguageName;
	}

	public void setNaturalLanguageName(String naturalLanguageName) {
		this.naturalLanguageName = naturalLanguageName;
	}
}
