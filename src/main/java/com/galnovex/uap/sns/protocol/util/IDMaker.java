package com.galnovex.uap.sns.protocol.util;

import java.util.UUID;

/**
 * Makes the ids of packets and messages.
 */
public class IDMaker {

	/**
	 * @return a new id on every call
	 */
	public static String makeId() {
		// Removing the dashes gives 32 hexadecimal characters per id.
		return UUID.randomUUID().toString().replace("-", "");
	}
}
