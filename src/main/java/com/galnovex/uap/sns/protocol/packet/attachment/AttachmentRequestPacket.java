/*
 * Carries a paged request for a cloud disk folder: start and size pick the page, owner the disk,
 * dirId the folder, and ts the change time after which entries are wanted.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Asks for one page of the content of a folder of the cloud disk, changed after ts.
 */
public class AttachmentRequestPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 3845170685664540814L;

	private int start;

	private int size;

	private String owner;

	private long ts;

	private String dirId;

	/**
	 * Needed by the JSON deserializer, which makes an empty instance before filling its fields.
	 */
	public AttachmentRequestPacket() {
	}

	/**
	 * Leaves ts at 0 and dirId null, so both must be set separately when a folder or change time
	 * is wanted.
	 */
	public AttachmentRequestPacket(int start, int size, String owner) {
		this.start = start;
		this.size = size;
		this.owner = owner;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}
}
