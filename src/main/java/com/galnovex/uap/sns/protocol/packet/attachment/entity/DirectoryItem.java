/*
 * Holds one directory entry as a mutable JumpEntity bean: creation time, name and directory id,
 * each set and read through unchecked accessors.
 */
package com.galnovex.uap.sns.protocol.packet.attachment.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

/**
 * 服务器上的目录项
 */
public class DirectoryItem implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 9195340971585296570L;

	/**
	 * Kept as a raw long rather than a Date as in AttachmentItem, and it reads 0 until set.
	 */
	private long createDate;

	private String name;

	private String dirId;

	public long getCreateDate() {
		return createDate;
	}

	public String getDirId() {
		return dirId;
	}

	public String getName() {
		return name;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public void setName(String name) {
		this.name = name;
	}

}
