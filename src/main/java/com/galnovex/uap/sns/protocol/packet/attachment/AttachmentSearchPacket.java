package com.galnovex.uap.sns.protocol.packet.attachment;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Searches files of a cloud disk by a keyword.
 */
public class AttachmentSearchPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 200575663836256388L;

	private String keyword;

	/**
	 * Picks whose cloud disk is searched, as owner does in AttachmentRequestPacket.
	 */
	private String owner;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
}
