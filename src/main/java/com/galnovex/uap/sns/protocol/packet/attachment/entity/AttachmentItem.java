/*
 * Holds the metadata of one attachment as a mutable bean implementing JumpEntity: creation date,
 * file name, directory, attachment id, size, creator id and download count. Each field has a plain
 * getter and setter with no checks, so the strings and the date stay null and the two counts stay
 * zero until set.
 */
package com.galnovex.uap.sns.protocol.packet.attachment.entity;

import com.galnovex.uap.sns.protocol.packet.JumpEntity;

import java.util.Date;

public class AttachmentItem implements JumpEntity {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -8356056522347032569L;

	/**创建日期*/
	private Date creationDate;

	/**文件名称*/
	private String name;

	/**附件目录*/
	private String directory;

	/**附件ID*/
	private String attachId;

	/**附件大小*/
	private long size;

	/**创建者ID*/
	private String creator;

	/**下载次数*/
	private long downloadCounts;

	public String getAttachId() {
		return attachId;
	}

	/**
	 * Returns the held Date object itself, so a caller that changes it changes this item too.
	 */
	public Date getCreationDate() {
		return creationDate;
	}

	public String getCreator() {
		return creator;
	}

	public String getDirectory() {
		return directory;
	}

	public long getDownloadCounts() {
		return downloadCounts;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setDownloadCounts(long downloadCounts) {
		this.downloadCounts = downloadCounts;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Accepts any long, including zero and negative values.
	 */
	public void setSize(long size) {
		this.size = size;
	}

}
