/*
 * Carries one keyword for a public account search. The one-argument constructor is the same as the
 * no-argument one followed by setKeyword.
 */
package com.galnovex.uap.sns.protocol.packet.IQ.search.request;

import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;

/**
 * Searches public accounts by a keyword.
 */
public class PubaccountSearchRequestPacket extends BasicJumpPacket {

	/**
	 * serial version UID
	 */
	private static final long serialVersionUID = 4019903549402893053L;

	/**
	 * Kept exactly as given, with no trimming or empty check, and null until set.
	 */
	private String keyword;

	public PubaccountSearchRequestPacket() {
	}

	public PubaccountSearchRequestPacket(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
