package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;

/**
 * Result of a cloud disk operation: the folder or file after it and the new change time.
 */
public class OperationResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 320802465559623241L;

	/**
	 * Either item is null when the body does not carry it.
	 */
	private DirectoryItem directory;

	private AttachmentItem attach;

	/**
	 * New change time of the folder; it can be sent as ts of a later AttachmentRequestPacket.
	 */
	private long ts;

	public DirectoryItem getDirectory() {
		return directory;
	}

	public void setDirectory(DirectoryItem directory) {
		this.directory = directory;
	}

	public AttachmentItem getAttach() {
		return attach;
	}

	public void setAttach(AttachmentItem attach) {
		this.attach = attach;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
