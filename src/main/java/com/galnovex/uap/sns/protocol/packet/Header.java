package com.galnovex.uap.sns.protocol.packet;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The 13-byte header in front of every packet body:
 * 
 * <pre>
 * [0..3]  marker, ASCII "JUMP"
 * [4]     opcode
 * [5..8]  body length, int32 big-endian, header not counted
 * [9..12] flag, int32 big-endian
 * </pre>
 */
public class Header {

	/**
	 * 13 = 4 marker + 1 opcode + 4 body length + 4 flag; isJumpHeader, getBodyBytes and
	 * buildHeader all rely on this sum.
	 */
	private static final int LENGTH = 13;

	private static final byte[] MARKER = { 'J', 'U', 'M', 'P' };

	private static final int OPCODE_INDEX = 4;

	private static final int SIZE_INDEX = 5;

	/**
	 * Packet types. The byte of each constant is sent on the wire, so a value must never change
	 * or be reused.
	 */
	public enum OpCode {
		AUTH(1), ERROR(2), ERROR_STREAM(3), NON_SASL_AUTH(4), VCARD(5), VCARD_ROSTERS(6), IQ_RESULT(7),

		ITEMS_MUC(8), ITEMS_MUC_MEMBER(9), ITEMS_PUBACCOUNT(10), ITEMS_ROSTER(11), ITEMS_ORG(12), ITEMS_ATTACHMENT(13),

		ITEMS_MUC_RESULT(14), ITEMS_MUC_MEMBER_RESULT(15), ITEMS_PUBACCOUNT_RESULT(16), ITEMS_ROSTER_RESULT(17),

		ITEMS_ORG_RESULT(18), ITEMS_ATTACHMENT_RESULT(19),

		MUC_INFO_REQUEST(20), MUC_INFO_RESULT(21), MUC_KICK_REQUSET(22), MUC_FILES_REQUEST(23), MUC_FILES_RESULT(24),

		MUC_MODIFY_REQUEST(25), ROSTER_MODIFY(26),

		SEARCH_MUC(27), SEARCH_USER(28), SEARCH_PUBACCOUNT(29), SEARCH_ATTACHMENT(30),

		SEARCH_MUC_RESULT(31), SEARCH_PUBACCOUNT_RESULT(32), SEARCH_USER_RESULT(33), SEARCH_ATTACHMENT_RESULT(34),

		MUC_INCREMENTAL_SYNC(35), MUC_SYNC(36), MUC_CREATE_REQUEST(37), MUC_INVITE_REQUEST(38),

		MUC_INFOMODIFY_REQUEST(39), MUC_KICKMEMBER_REQUEST(40), MUC_EXIT_REQUEST(41), MUC_DETAIL_RESULT(42),

		MUC_OPERATE_RESULT(43), MUC_COLLECT_REQUEST(44), ROSTER_SYNC(45), ROSTER_INCREMENTAL_SYNC(46),

		MESSAGE(47), MESSAGE_MUC(48), MESSAGE_PUBACCOUNT(49), MESSAGE_MUC_INVITE(50), MESSAGE_RECEIPTS(51),

		PING(52), CLOSE(53), MESSAGE_NOTIFY(54),

		PRESENCE(55), PRESENCE_MUC(56), PRESENCE_MUC_NOTIFY(57),

		SIP_INITIATE(58), SIP_INVITE(59), SIP_RESPONSE(60),

		OPERATION_ATTACHMENT(61), OPERATION_DIRECTORY(62), OPERATION_RESULT(63), MESSAGE_PRIVACY_OPTION(64);

		private final byte value;

		OpCode(int value) {
			// Narrowed to one byte; every current value (1 to 64) fits, so fromBytes compares it
			// unchanged.
			this.value = (byte) value;
		}

		/**
		 * @return the opcode as written in the header
		 */
		public byte[] bytes() {
			return new byte[] { value };
		}

		/**
		 * @return the opcode of the given header bytes, or null when they name none
		 */
		public static OpCode fromBytes(byte[] bytes) {
			// Only a one-byte array can name an opcode; empty or longer input gives null.
			if (bytes == null || bytes.length != 1) {
				return null;
			}
			// The first constant with a matching byte wins, so two constants sharing a byte would
			// hide the second.
			for (OpCode opCode : values()) {
				if (opCode.value == bytes[0]) {
					return opCode;
				}
			}
			return null;
		}
	}

	/**
	 * @return true when the bytes start with a header: 13 bytes or more behind the marker
	 */
	public static boolean isJumpHeader(byte[] bytes) {
		// Shorter input is rejected even when the marker matches, so later reads of index 4 to 12
		// stay in range.
		if (bytes == null || bytes.length < LENGTH) {
			return false;
		}
		for (int i = 0; i < MARKER.length; i++) {
			if (bytes[i] != MARKER[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param bytes
	 *            a header or a whole packet
	 * @return the body length stored in the header; negative when the header is corrupt
	 */
	public static int getPacketSize(byte[] bytes) {
		// No length check: fewer than 9 bytes throws IndexOutOfBoundsException. Bytes 00 00 01 00
		// give 256.
		return ByteBuffer.wrap(bytes, SIZE_INDEX, 4).getInt();
	}

	/**
	 * @param bytes
	 *            a header or a whole packet
	 * @return the opcode, or null when the bytes hold no header or an unknown opcode
	 */
	public static OpCode getOpcodeFromPacket(byte[] bytes) {
		if (!isJumpHeader(bytes)) {
			return null;
		}
		return OpCode.fromBytes(new byte[] { bytes[OPCODE_INDEX] });
	}

	/**
	 * @return a copy of the bytes after the header, empty for a header alone
	 */
	public static byte[] getBodyBytes(byte[] bytes) {
		// Fewer than 13 bytes makes copyOfRange throw instead of returning an empty array.
		return Arrays.copyOfRange(bytes, LENGTH, bytes.length);
	}

	/**
	 * opCodeBytes must hold exactly one byte, as OpCode.bytes() gives; more overflows the 13-byte
	 * buffer.
	 */
	public static byte[] buildHeader(byte[] opCodeBytes, int bodyLength, int flag) {
		return ByteBuffer.allocate(LENGTH).put(MARKER).put(opCodeBytes).putInt(bodyLength).putInt(flag).array();
	}
}
