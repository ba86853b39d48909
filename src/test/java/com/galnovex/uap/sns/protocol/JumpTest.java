/*
 * Tests Jump, which reads framed packets from an InputStream, and JumpReader, which reads on its
 * own thread and reports to a JumpEventListener and to the registered JumpPacketListeners. Frames
 * are built with the default encoder and joined into one stream by stream(). The tests cover
 * reported frame sizes and a body large enough to grow the read buffer, EOF on a cut body or an
 * exhausted stream, and rejection of a bad header or a negative size. They also cover the order of
 * the reader's events across packets, errors and shutdown.
 */
package com.galnovex.uap.sns.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.StreamEndPacket;
import com.galnovex.uap.sns.protocol.packet.error.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.error.StreamErrorPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket.ContentType;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.galnovex.uap.sns.protocol.util.exception.InvalidJumpPacketException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class JumpTest {

	/**
	 * This header has the CLOSE opcode and a body size of 0. It decodes to a StreamEndPacket, and
	 * the reader test shows it is 13 bytes long.
	 */
	private static final byte[] CLOSE = Header.buildHeader(Header.OpCode.CLOSE.bytes(), 0, 0);

	private static byte[] frame(JumpPacket packet) {
		return ParserFactory.getDefaultEncoder().encode(packet);
	}

	private static ByteArrayInputStream stream(byte[]... frames) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] frame : frames) {
			out.write(frame, 0, frame.length);
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	@Test
	public void readsPacketsWithSizeUntilEndOfStream() throws Exception {
		// A body above 8192 bytes makes the read buffer grow.
		char[] text = new char[20000];
		Arrays.fill(text, 'a');
		MessagePacket message = new MessagePacket("m1", "alice", "bob", ContentType.TEXT, new String(text), true, 1L);
		byte[] messageFrame = frame(message);
		Jump jump = new Jump(stream(messageFrame, CLOSE));

		// The reported size is the whole frame, header plus body.
		Jump.JumpPacketInfo info = jump.readPacketWithSize();
		assertEquals(message, info.getPacket());
		assertEquals(messageFrame.length, info.getSize());
		assertTrue(jump.readPacket() instanceof StreamEndPacket);
		// After the end packet no bytes remain, so the next read ends with EOFException instead of
		// returning null.
		try {
			jump.readPacket();
			fail();
		} catch (EOFException expected) {
		}
	}

	@Test
	public void truncatedBodyEndsWithEOF() throws Exception {
		byte[] messageFrame = frame(new MessagePacket("bob", "hello"));
		try {
			// Cutting off the last two bytes leaves fewer body bytes than the header announces.
			new Jump(stream(Arrays.copyOf(messageFrame, messageFrame.length - 2))).readPacket();
			fail();
		} catch (EOFException expected) {
		}
	}

	@Test
	public void rejectsBadHeaderAndNegativeSize() throws Exception {
		byte[] badHeader = frame(new MessagePacket("bob", "hello"));
		// Overwriting byte 1 spoils the header, which is reported as InvalidJumpPacketException
		// rather than an I/O error.
		badHeader[1] = 'X';
		byte[] negativeSize = Header.buildHeader(Header.OpCode.MESSAGE.bytes(), -1, 0);
		for (byte[] bytes : new byte[][] { badHeader, negativeSize }) {
			try {
				new Jump(stream(bytes)).readPacket();
				fail();
			} catch (InvalidJumpPacketException expected) {
			}
		}
	}

	/** Records a reader's events in order. */
	private static class Events implements JumpEventListener {
		/**
		 * The list is synchronized because events are added on the reader's thread and read on the
		 * test thread.
		 */
		final List<String> list = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * This latch is counted down in readerShutdown, which lets the test wait for the reader
		 * thread to finish.
		 */
		final CountDownLatch shutdown = new CountDownLatch(1);

		public void exceptionCaught(Throwable cause) {
			list.add("exception " + cause.getClass().getSimpleName());
		}

		public void readerShutdown() {
			list.add("shutdown");
			shutdown.countDown();
		}

		public void packetReceived(JumpPacket packet, int size) {
			list.add("packet " + packet.getClass().getSimpleName() + " " + size);
		}

		public void onStreamError(StreamErrorPacket packet) {
			list.add("streamError");
		}

		public void errorPacketReceived(ErrorPacket packet) {
			list.add("error");
		}

		public void streamEndPacketReveived() {
			list.add("streamEnd");
		}
	}

	@Test
	public void readerDispatchesPacketsErrorsAndShutdown() throws Exception {
		final List<JumpPacket> accepted = Collections.synchronizedList(new ArrayList<JumpPacket>());
		MessagePacket message = new MessagePacket("m1", "alice", "bob", ContentType.TEXT, "hi", true, 1L);
		byte[] messageFrame = frame(message);
		// The negative size fails one read; the reader goes on to the next packet.
		byte[] negativeSize = Header.buildHeader(Header.OpCode.MESSAGE.bytes(), -1, 0);

		Events events = new Events();
		// The frames run in this order: a message, a stream error, a header with size -1 and no
		// body, a presence, then CLOSE. After CLOSE the stream is empty.
		final JumpReader reader = new JumpReader(stream(messageFrame, frame(new StreamErrorPacket()), negativeSize,
				frame(new PresencePacket()), CLOSE), events);
		final JumpPacketListener presence = new JumpPacketListener() {
			public boolean accept(JumpPacket packet) {
				return packet instanceof PresencePacket;
			}

			public void packetReceived(JumpPacket packet) {
				accepted.add(packet);
			}
		};
		// This listener accepts only messages and registers the presence listener while it is
		// handling one. The PresencePacket comes later in the stream, so it reaches the newly
		// added listener.
		reader.registerPacketListener(new JumpPacketListener() {
			public boolean accept(JumpPacket packet) {
				return packet instanceof MessagePacket;
			}

			// a listener may register another while a packet is being handed out
			public void packetReceived(JumpPacket packet) {
				accepted.add(packet);
				reader.registerPacketListener(presence);
			}
		});
		// startup runs the reader on another thread, and the test waits up to 10 seconds for
		// shutdown before checking.
		reader.startup();

		assertTrue(events.shutdown.await(10, TimeUnit.SECONDS));
		int errorSize = frame(new StreamErrorPacket()).length;
		int presenceSize = frame(new PresencePacket()).length;
		// Each packet is reported with its frame size before its specific callback, such as
		// streamError or streamEnd. The negative size produces one exception and reading then
		// continues. Once the stream runs dry after CLOSE, an EOFException is reported and the
		// reader shuts down.
		assertEquals(Arrays.asList("packet MessagePacket " + messageFrame.length,
				"packet StreamErrorPacket " + errorSize, "streamError",
				"exception InvalidJumpPacketException",
				"packet PresencePacket " + presenceSize,
				"packet StreamEndPacket 13", "streamEnd",
				"exception EOFException", "shutdown"), events.list);
		// Each listener accepted exactly one packet. The presence packet is compared through
		// equals with a fresh PresencePacket.
		assertEquals(Arrays.<JumpPacket> asList(message, new PresencePacket()), accepted);
	}

	@Test
	public void readerStopsWhenTheStreamFails() throws Exception {
		// Every read throws, as a dropped connection would.
		InputStream reset = new InputStream() {
			public int read() throws IOException {
				throw new IOException("Connection reset");
			}
		};
		Events events = new Events();
		new JumpReader(reset, events).startup();

		assertTrue(events.shutdown.await(10, TimeUnit.SECONDS));
		// A stream IOException stops the reader immediately: one exception event, then shutdown,
		// with no packet events.
		assertEquals(Arrays.asList("exception IOException", "shutdown"), events.list);
	}
}
