/*
 * Reads packets on a daemon thread and hands them to listeners. The constructor wraps the stream
 * in a Jump and prepares the thread, and startup starts it once an event listener exists. The loop
 * passes each decoded packet, with its size including the header, to the event listeners and then
 * to the packet listeners that accept it. It ends on an IOException or after shutdown, and then
 * the event listeners get readerShutdown.
 */
package com.galnovex.uap.sns.protocol;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.StreamEndPacket;
import com.galnovex.uap.sns.protocol.packet.error.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.error.StreamErrorPacket;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JumpReader {
	// Our current level of reader counting, debugging purpose
	private static volatile int counter = 0;

	private Thread readerThread;

	private List<JumpEventListener> eventListeners;

	private Jump jump;

	private List<JumpPacketListener> listeners;

	/**
	 * Volatile so the reader thread sees a shutdown call made from another thread. It is checked
	 * only after the current read returns, so a reader blocked in a read keeps waiting until a
	 * packet or an error arrives.
	 */
	private volatile boolean done = false;

	public JumpReader(InputStream inputStream, JumpEventListener listener) {
		counter++;
		addEventListener(listener);
		jump = new Jump(inputStream);
		readerThread = new Thread() {
			@Override
			public void run() {
				// read packet from jump
				readPacket(this);
			}

		};
		readerThread.setName("Jump Packet Reader (" + counter + ")");
		// A daemon thread does not by itself keep the JVM running.
		readerThread.setDaemon(true);
	}

	private void broadcastExceptionEvent(Throwable pe) {
		if (eventListeners != null && eventListeners.size() > 0) {
			for (JumpEventListener eventListener : eventListeners) {
				eventListener.exceptionCaught(pe);
			}
		}
	}

	private void broadcastReaderShutdownEvent() {
		if (eventListeners != null && eventListeners.size() > 0) {
			for (JumpEventListener eventListener : eventListeners) {
				eventListener.readerShutdown();
			}
		}
	}

	/**
	 * 
	 * @param packet
	 * @param size
	 *            packet size include header
	 */
	private void onPacketIn(JumpPacket packet, int size) {
		if (eventListeners != null && eventListeners.size() > 0) {
			for (JumpEventListener eventListener : eventListeners) {
				eventListener.packetReceived(packet, size);
				// Each event listener gets packetReceived first and then at most one typed
				// callback; when a packet matches more than one type, the order of the instanceof
				// checks decides which callback runs.
				if (packet instanceof StreamErrorPacket) {
					eventListener.onStreamError((StreamErrorPacket) packet);
				} else if (packet instanceof ErrorPacket) {
					eventListener.errorPacketReceived((ErrorPacket) packet);
				} else if (packet instanceof StreamEndPacket) {
					eventListener.streamEndPacketReveived();
				}
			}
		}
		if (listeners != null && listeners.size() > 0) {
			for (JumpPacketListener listener : listeners) {
				// Packet listeners act as filters: only those whose accept returns true get the
				// packet.
				if (listener.accept(packet)) {
					listener.packetReceived(packet);
				}
			}
		}
	}

	private void readPacket(final Thread thread) {
		JumpPacket packet = null;
		do {
			try {
				Jump.JumpPacketInfo packetWithSize = jump.readPacketWithSize();
				packet = packetWithSize.getPacket();
				onPacketIn(packet, packetWithSize.getSize());
			} catch (IOException ioe) {
				// The stream ended or failed, for example closed or reset: no later read succeeds.
				broadcastExceptionEvent(ioe);
				break;
			} catch (Exception e) {
				// Any other exception, such as an invalid header or a decode failure, is reported
				// and the loop goes on to the next packet.
				broadcastExceptionEvent(e);
			}

		} while (!done && thread == readerThread);

		// Wake a thread waiting on this reader when it stopped without shutdown
		if (!done) {
			synchronized (this) {
				notify();
			}
		}
		broadcastReaderShutdownEvent();
	}

	public synchronized void addEventListener(JumpEventListener eventListener) {
		if (eventListeners == null) {
			eventListeners = new CopyOnWriteArrayList<JumpEventListener>();
		}
		eventListeners.add(eventListener);
	}

	public boolean isDone() {
		return done;
	}

	public synchronized void registerPacketListener(JumpPacketListener packetListener) {
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<JumpPacketListener>();
		}
		listeners.add(packetListener);
	}

	public void shutdown() {
		this.done = true;
	}

	public synchronized void startup() throws IOException {
		if (eventListeners == null || eventListeners.size() == 0) {
			throw new IllegalArgumentException(
					"Jump packet Reader thread can not start when there is no valid event listener exists. ");
		}
		// A second call throws IllegalThreadStateException, since a Thread can be started only
		// once.
		readerThread.start();
	}
}
