package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;

import java.util.List;

/**
 * Content of a folder of the cloud disk; code is 200 when the list is complete.
 */
public class AttachmentResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -8827934415198741535L;

	/**
	 * Compare with 200 before treating attachs and dirs as the whole folder.
	 */
	private int code;

	private String dirId;

	private String owner;

	/** 1 when the user manages the public disk */
	private Integer admin;

	/** time of the last change of the folder */
	private Long ts;

	/**
	 * Either list is null when the body has no such field, so check for null before iterating.
	 */
	private List<AttachmentItem> attachs;

	private List<DirectoryItem> dirs;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Null when the body has no admin field, so check for null before unboxing.
	 */
	public Integer getAdmin() {
		return admin;
	}

	public void setAdmin(Integer admin) {
		this.admin = admin;
	}

	/**
	 * Boxed, so it is null when absent, unlike the primitive ts of the request.
	 */
	public Long getTs() {
		return ts;
	}

	public void setTs(Long ts) {
		this.ts = ts;
	}

	public List<AttachmentItem> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<AttachmentItem> attachs) {
		this.attachs = attachs;
	}

	public List<DirectoryItem> getDirs() {
		return dirs;
	}

	public void setDirs(List<DirectoryItem> dirs) {
		this.dirs = dirs;
	}
}
