package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Operation on the cloud disk of an owner: a node in dirId is created, deleted, moved
 * to newDirId or renamed to name.
 */
public abstract class OperationPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 5361168547580245196L;

	/**
	 * Constants travel as their names in JSON, so renaming one breaks the packets both sides
	 * exchange.
	 */
	public enum Operation {
		create, delete, move, rename;
	}

	private Operation operation;

	private String owner;

	private String dirId;

	/**
	 * newDirId is for move and name is for rename; other operations may leave them null.
	 */
	private String newDirId;

	private String name;

	public Operation getOperation() {
		return operation;
	}

	public void setOperation(Operation operation) {
		this.operation = operation;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public String getNewDirId() {
		return newDirId;
	}

	public void setNewDirId(String newDirId) {
		this.newDirId = newDirId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
