/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.galnovex.uap.sns.protocol.Jump;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.galnovex.uap.sns.protocol.util.exception.InvalidJumpPacketException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One client connection: reads frames with the protocol's Jump reader on its own thread and hands
 * each packet to the server; writes frames with the protocol's encoder.
 */
class Session implements Runnable {

	private final ImServer server;

	private final Socket socket;

	private final OutputStream out;

	private final AtomicBoolean closed = new AtomicBoolean();

	/** login name, e.g. alice.app.etp; null until the auth succeeded */
	private volatile String account;

	private volatile String resource;

	/** last available presence the session sent; null while it sent none */
	private volatile PresencePacket presence;

	Session(ImServer server, Socket socket) throws IOException {
		this.server = server;
		this.socket = socket;
		this.out = socket.getOutputStream();
	}

	@Override
	public void run() {
		try {
			Jump jump = new Jump(socket.getInputStream());
			while (!closed.get()) {
				JumpPacket packet;
				try {
					packet = jump.readPacket();
				} catch (RuntimeException e) {
					// A frame that cannot be decoded is skipped; the stream is still in step.
					continue;
				}
				if (packet != null) {
					server.dispatch(this, packet);
				}
			}
		} catch (IOException e) {
			// The client went away or the socket was closed.
		} catch (InvalidJumpPacketException e) {
			// Not a JUMP stream.
		} finally {
			close();
		}
	}

	/**
	 * Writes the packet as one frame; a failed write closes the session.
	 */
	void send(JumpPacket packet) {
		byte[] frame = ParserFactory.getDefaultEncoder().encode(packet);
		try {
			synchronized (out) {
				out.write(frame);
				out.flush();
			}
		} catch (IOException e) {
			close();
		}
	}

	/**
	 * Closes the socket without ending the stream, as a dropped network does; the server forgets
	 * the session once.
	 */
	void close() {
		if (closed.compareAndSet(false, true)) {
			try {
				socket.close();
			} catch (IOException e) {
				// Nothing more to release.
			}
			server.closed(this);
		}
	}

	void login(String account, String resource) {
		this.account = account;
		this.resource = resource;
	}

	String getAccount() {
		return account;
	}

	String getResource() {
		return resource;
	}

	/**
	 * @return the full address, e.g. alice.app.etp@127.0.0.1/android-v2.1
	 */
	String getJid() {
		return ImServer.jid(account) + "/" + resource;
	}

	PresencePacket getPresence() {
		return presence;
	}

	void setPresence(PresencePacket presence) {
		this.presence = presence;
	}
}
