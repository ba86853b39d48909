/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.galnovex.uap.sns.protocol.packet.sip.SIPInitiatePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPInvitePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPResponsePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPServerInfo;

import java.util.UUID;

/**
 * Voice and video calls. A call request (SIPInitiatePacket) reaches each invitee's sessions as a
 * SIPInvitePacket from the caller with the SIP server the call is held on; no SIP server runs, its
 * data are only passed on. For an invitee with no session the caller gets a SIPResponsePacket
 * from the invitee with code {@link #UNAVAILABLE}. An answer (SIPResponsePacket) is passed to the
 * session it is addressed to, stamped with its sender.
 */
class CallService {

	/** code of the answer for an invitee that is offline, as SIP's "temporarily unavailable" */
	static final int UNAVAILABLE = 480;

	private static final int SIP_PORT = 5060;

	private final ImServer server;

	CallService(ImServer server) {
		this.server = server;
		server.handle(SIPInitiatePacket.class, new PacketHandler<SIPInitiatePacket>() {
			@Override
			public void handle(Session session, SIPInitiatePacket packet) {
				call(session, packet);
			}
		});
		server.handle(SIPResponsePacket.class, new PacketHandler<SIPResponsePacket>() {
			@Override
			public void handle(Session session, SIPResponsePacket packet) {
				packet.setFrom(session.getJid());
				server.sendTo(packet.getTo(), packet);
			}
		});
	}

	private void call(Session session, SIPInitiatePacket packet) {
		SIPServerInfo sip = new SIPServerInfo();
		sip.setHost(ImServer.SERVICE_NAME);
		sip.setPort(SIP_PORT);
		sip.setUsername(UUID.randomUUID().toString());
		sip.setPassword(UUID.randomUUID().toString());
		for (String invitee : packet.getInvitees()) {
			SIPInvitePacket invite = new SIPInvitePacket();
			invite.setFrom(session.getJid());
			invite.setTo(ImServer.jid(ImServer.account(invitee)));
			invite.setServer(sip);
			if (!server.send(ImServer.account(invitee), invite)) {
				SIPResponsePacket busy = new SIPResponsePacket(ImServer.jid(ImServer.account(invitee)), session.getJid());
				busy.setCode(UNAVAILABLE);
				busy.setError("offline");
				busy.setServer(sip);
				session.send(busy);
			}
		}
	}
}
