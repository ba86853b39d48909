/*
 * Carries one keyword for a user search. The one-argument constructor is the same as the
 * no-argument one followed by setKeyword.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Searches users by a keyword.
 */
public class UserSearchRequestPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 4214519562278278495L;

	/**
	 * Stored unchanged, with no trimming or empty check, and null when never set.
	 */
	private String keyword;

	public UserSearchRequestPacket() {
	}

	public UserSearchRequestPacket(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
