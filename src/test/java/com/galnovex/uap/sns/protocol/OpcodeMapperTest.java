/*
 * Checks OpcodeMapper, which translates between Header.OpCode values, their byte form and packet
 * classes, and accepts either a packet instance or a class.
 */
package com.galnovex.uap.sns.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.StreamEndPacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import org.junit.Test;

public class OpcodeMapperTest {

	@Test
	public void mapsOpcodesAndPacketClassesBothWays() {
		assertEquals(Header.OpCode.MESSAGE, OpcodeMapper.getOpCodeByPacket(new MessagePacket()));
		assertEquals(Header.OpCode.MESSAGE_MUC, OpcodeMapper.getOpCodeByPacket(MUCMessagePacket.class));
		assertArrayEquals(Header.OpCode.PRESENCE.bytes(), OpcodeMapper.getOpCodeBytesByPacket(new PresencePacket()));
		assertEquals(StreamEndPacket.class, OpcodeMapper.getPacketByOpCode(Header.OpCode.CLOSE));
		assertEquals(PresencePacket.class, OpcodeMapper.getPacketByOpCode(Header.OpCode.PRESENCE.bytes()));
		// Every opcode has its own class and its own bytes.
		for (Header.OpCode opCode : Header.OpCode.values()) {
			// The round trip from opcode to class and back works for every value, which makes the
			// mapping one-to-one. The second assertion checks the same round trip for the byte
			// form.
			assertEquals(opCode, OpcodeMapper.getOpCodeByPacket(OpcodeMapper.getPacketByOpCode(opCode)));
			assertEquals(opCode, Header.OpCode.fromBytes(opCode.bytes()));
		}
	}

	@Test
	public void unknownBytesAndSubclassesMapToNothing() {
		assertNull(OpcodeMapper.getPacketByOpCode(new byte[] { 0 }));
		// An anonymous subclass of MessagePacket is a class of its own, and it maps to null:
		// lookup goes by exact class, not by inheritance.
		assertNull(OpcodeMapper.getOpCodeByPacket(new MessagePacket() {
			private static final long serialVersionUID = 1L;
		}));
	}
}
