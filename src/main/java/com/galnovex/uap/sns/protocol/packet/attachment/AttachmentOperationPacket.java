package com.galnovex.uap.sns.protocol.packet.attachment;

/**
 * Operation on a file of the cloud disk.
 */
public class AttachmentOperationPacket extends OperationPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -4140558176351674682L;

	/**
	 * The file operated on; dirId, owner and operation come from OperationPacket.
	 */
	private String attachId;

	public String getAttachId() {
		return attachId;
	}

	public void setAttachId(String attachId) {
		this.attachId = attachId;
	}
}
