/*
 * Holds the files that a cloud disk search returned, written to and read from the JSON body
 * through the getter and setter.
 */
package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;

import java.util.List;

/**
 * Files found by a search.
 */
public class AttachmentSearchResultPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = -3007240854028059015L;

	/**
	 * Stays null when the body has no attachs field.
	 */
	private List<AttachmentItem> attachs;

	public List<AttachmentItem> getAttachs() {
		return attachs;
	}

	public void setAttachs(List<AttachmentItem> attachs) {
		this.attachs = attachs;
	}
}
