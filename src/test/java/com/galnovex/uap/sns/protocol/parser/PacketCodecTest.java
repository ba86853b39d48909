/*
 * Tests the default PacketEncoder and PacketDecoder from ParserFactory. A frame is a 13-byte
 * header followed by the packet as UTF-8 JSON. The decoder accepts a whole frame, a header and
 * body given separately, or a JSON packet list with paging fields. It rejects malformed input with
 * IllegalArgumentException.
 */
package com.galnovex.uap.sns.protocol.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.StreamEndPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

public class PacketCodecTest {

	private final PacketEncoder encoder = ParserFactory.getDefaultEncoder();

	private final PacketDecoder decoder = ParserFactory.getDefaultDecoder();

	private static MessagePacket message() {
		return new MessagePacket("m1", "alice", "bob", ContentType.TEXT, "hello", true, 1500000000000L);
	}

	@Test
	public void encodePutsHeaderBeforeJsonBody() {
		// The 7 is written into the header as an int at bytes 9 to 12. It is read back with
		// ByteBuffer, whose default order is big-endian.
		byte[] frame = encoder.encode(7, message());

		assertTrue(Header.isJumpHeader(frame));
		assertEquals(Header.OpCode.MESSAGE, Header.getOpcodeFromPacket(frame));
		// The header's size field counts only the body, so it equals the frame length minus 13.
		assertEquals(frame.length - 13, Header.getPacketSize(frame));
		assertEquals(7, ByteBuffer.wrap(frame, 9, 4).getInt());
		String body = new String(Header.getBodyBytes(frame), StandardCharsets.UTF_8);
		assertEquals("hello", JSON.parseObject(body).getString("content"));
	}

	@Test
	public void decodeFrameGivesEqualPacket() {
		MUCMessagePacket packet = new MUCMessagePacket("m2", "alice", "room1", ContentType.TEXT, "hi all", false, 5L);

		MUCMessagePacket decoded = (MUCMessagePacket) decoder.decode(encoder.encode(packet));

		assertEquals(packet, decoded);
		// The decoded packet keeps the groupchat type.
		assertEquals(MUCMessagePacket.Type.groupchat, decoded.getType());
	}

	@Test
	public void decodeHeaderOnlyFrameGivesNewPacket() {
		// A header declaring size 0 is a complete frame on its own, and it decodes to a new
		// StreamEndPacket.
		byte[] header = Header.buildHeader(Header.OpCode.CLOSE.bytes(), 0, 0);

		assertTrue(decoder.decode(header) instanceof StreamEndPacket);
	}

	@Test
	public void decodeFrameRejectsSizeOtherThanHeaderSays() {
		byte[] frame = encoder.encode(message());
		try {
			// The frame is one byte shorter than its header declares.
			decoder.decode(Arrays.copyOf(frame, frame.length - 1));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void decodeFrameRejectsBadMarkerOrUnknownOpcode() {
		byte[] badMarker = encoder.encode(message());
		badMarker[0] = 'X';
		byte[] unknownOpcode = encoder.encode(message());
		// Zeroing byte 4 gives an opcode with no packet class, and new byte[5] is too short to
		// hold a header.
		unknownOpcode[4] = 0;
		for (byte[] frame : new byte[][] { badMarker, unknownOpcode, new byte[5] }) {
			try {
				decoder.decode(frame);
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void decodeHeaderAndBodyReadApart() {
		PresencePacket packet = new PresencePacket("room1", PresencePacket.Type.subscribe);
		packet.setStatus("away");
		byte[] frame = encoder.encode(packet);

		// The header is the first 13 bytes and the body is the rest.
		byte[] header = Arrays.copyOf(frame, 13);
		byte[] body = Arrays.copyOfRange(frame, 13, frame.length);

		assertEquals(packet, decoder.decode(header, body));
	}

	@Test
	public void decodeJsonListKeepsOrderAndPaging() {
		MessagePacket message = message();
		MessageReceiptsPacket receipt = new MessageReceiptsPacket("m1", "bob", "alice", MessageReceiptsPacket.STATE_READED);
		// The first body is a JSON object, the second a JSON string holding the object.
		String json = "{\"version\":\"1.0\",\"count\":12,\"size\":2,\"start\":10,\"packets\":["
				+ "{\"opcode\":\"" + base64(Header.OpCode.MESSAGE) + "\",\"body\":" + JSON.toJSONString(message) + "},"
				+ "{\"opcode\":\"" + base64(Header.OpCode.MESSAGE_RECEIPTS) + "\",\"body\":"
				+ JSON.toJSONString(JSON.toJSONString(receipt)) + "}]}";

		// Packets keep their order, and the version, count, size and start are copied from the top
		// level.
		PacketList list = decoder.decode(json);

		assertEquals(Arrays.asList(message, receipt), list.getPackets());
		assertEquals("1.0", list.getVersion());
		assertEquals(12, list.getCount());
		assertEquals(2, list.getSize());
		assertEquals(10, list.getStart());
	}

	@Test
	public void decodeJsonListKeepsPagingWhenEmpty() {
		// Paging values are kept even when the packet list is empty.
		PacketList list = decoder.decode("{\"version\":\"1.0\",\"count\":3,\"start\":3,\"packets\":[]}");

		assertTrue(list.getPackets().isEmpty());
		assertEquals(3, list.getCount());
		assertEquals(3, list.getStart());
	}

	@Test
	public void decodeJsonListAbortsOnUnknownPacket() {
		// The first entry is valid, but the second has an unknown opcode. The whole decode fails
		// instead of returning the valid entry alone.
		String json = "{\"packets\":[{\"opcode\":\"" + base64(Header.OpCode.MESSAGE) + "\",\"body\":{}},"
				+ "{\"opcode\":\"" + Base64.getEncoder().encodeToString(new byte[] { 0 }) + "\",\"body\":{}}]}";
		try {
			decoder.decode(json);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void decodeJsonListRejectsBrokenJson() {
		try {
			// Truncated JSON is reported as IllegalArgumentException, the same exception the frame
			// decoder throws.
			decoder.decode("{\"packets\":[");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * In the JSON list, opcodes are written as base64 text of their bytes.
	 */
	private static String base64(Header.OpCode opCode) {
		return Base64.getEncoder().encodeToString(opCode.bytes());
	}
}
