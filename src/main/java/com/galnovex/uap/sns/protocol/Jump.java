package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.galnovex.uap.sns.protocol.util.exception.InvalidJumpPacketException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Jump {

	class JumpPacketInfo {
		private JumpPacket packet = null;

		private int size = 0;

		public JumpPacketInfo(int size, JumpPacket packet) {
			this.size = size;
			this.packet = packet;
		}

		public JumpPacket getPacket() {
			return packet;
		}

		public int getSize() {
			return size;
		}

		public void setPacket(JumpPacket packet) {
			this.packet = packet;
		}

		public void setSize(int size) {
			this.size = size;
		}

		@Override
		public String toString() {
			return "JumpPacketInfo [size=" + size + ", packet=" + packet + "]";
		}

	}

	private InputStream inputStream;

	public Jump(InputStream inputStream) {
		if (inputStream == null) {
			throw new IllegalArgumentException("Invalid Input Stream with resource NULL");
		}
		this.inputStream = inputStream;
	}

	/**
	 * Reads a set of bytes from the underlying InputStream for parsing.
	 *
	 * @param byteLength
	 *            The number of bytes to read
	 * @return The bytes read from the stream, or null when byteLength is 0
	 * @throws IOException
	 *             If the stream can't be read from
	 */
	public byte[] read(final int byteLength) throws IOException {
		// A zero length returns null rather than an empty array, so callers must check for null
		// before using the result.
		if (byteLength == 0) {
			return null;
		} else {
			// grow the buffer as data arrives instead of trusting the announced length up front
			byte[] bytes = new byte[Math.min(byteLength, 8192)];
			int total = 0;
			while (total < byteLength) {
				if (total == bytes.length) {
					// The buffer doubles up to the announced length, using long arithmetic so the
					// doubling cannot overflow. For example, a 20000-byte read grows 8192 to 16384
					// to 20000.
					bytes = Arrays.copyOf(bytes, (int) Math.min(byteLength, bytes.length * 2L));
				}
				// A single read may return fewer bytes than requested, so the loop continues until
				// exactly byteLength bytes are filled.
				int count = inputStream.read(bytes, total, bytes.length - total);
				if (count < 0) {
					// The stream ended before the whole block arrived. This EOFException is what
					// makes JumpReader stop its loop.
					throw new EOFException();
				}
				total += count;
			}

			return bytes;
		}
	}

	public JumpPacket readPacket() throws IOException, InvalidJumpPacketException {
		return this.readPacketWithSize().getPacket();
	}

	/**
	 * Blocks until a whole packet has been read from the stream.
	 * 
	 * @return the decoded packet and its size including the 13-byte header
	 * @throws IOException
	 * @throws InvalidJumpPacketException
	 */
	public JumpPacketInfo readPacketWithSize() throws IOException, InvalidJumpPacketException {
		// read header
		byte[] headerBytes = read(13);
		// On a bad header, this reads up to 1024 more bytes for the exception message and skips up
		// to 16384 more before throwing.
		if (!Header.isJumpHeader(headerBytes)) {
			byte[] buf = new byte[1024];
			inputStream.read(buf);
			inputStream.skip(1024 * 16l);

			throw new InvalidJumpPacketException(
					"Invalid bytes with resource " + new String(headerBytes) + new String(buf));
		}

		// read body
		JumpPacket packet;

		int length = Header.getPacketSize(headerBytes);
		// A negative size from the header is rejected before any body read is attempted.
		if (length < 0) {
			throw new InvalidJumpPacketException("Invalid packet size " + length);
		}
		// A header-only packet has no body, so it is decoded from the 13 header bytes alone.
		if (length == 0) {
			packet = ParserFactory.getDefaultDecoder().decode(headerBytes);
		} else {
			byte[] body = read(length);
			packet = ParserFactory.getDefaultDecoder().decode(headerBytes, body);
		}
		// The reported size counts the 13-byte header, so a 100-byte body gives 113.
		length += 13;
		return new JumpPacketInfo(length, packet);
	}

}
