package com.galnovex.uap.sns.protocol.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 text of the opcodes in a JSON packet list.
 */
public class Base64 {

	/**
	 * @return the decoded bytes, or null for null text
	 * @throws IllegalArgumentException
	 *             if the text is not Base64
	 */
	public static byte[] decode(String text) throws UnsupportedEncodingException {
		if (text == null) {
			return null;
		}
		// Uses the basic decoder, not the URL-safe one, so text with '-' or '_' is rejected.
		return java.util.Base64.getDecoder().decode(text.getBytes("UTF-8"));
	}
}
