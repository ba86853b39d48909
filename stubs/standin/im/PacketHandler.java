/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;

/**
 * Handles the packets of one packet class that a logged-in session (or, for auth and ping, any
 * session) sends; registered with {@link ImServer#handle}.
 */
interface PacketHandler<P extends JumpPacket> {

	void handle(Session session, P packet);
}
