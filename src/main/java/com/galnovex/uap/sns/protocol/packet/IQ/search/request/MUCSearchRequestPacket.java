/*
 * Carries one keyword for a group search. The constructor that takes a keyword does the same as
 * the no-argument constructor followed by setKeyword.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Searches groups by a keyword.
 */
public class MUCSearchRequestPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 5144048341638745451L;

	/**
	 * Not trimmed or checked for empty, and it stays null when never set.
	 */
	private String keyword;

	public MUCSearchRequestPacket() {
	}

	public MUCSearchRequestPacket(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
