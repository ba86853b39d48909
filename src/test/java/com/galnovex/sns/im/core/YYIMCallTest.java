/*
 * Runs a call exchange in both directions between alice's SDK and a second user, bob, through the
 * local IM server, then checks the call record the SDK stores. One SipCallBack is registered with
 * VoipHandler for both invitations and responses, and each callback turns into an Event in a
 * blocking queue that the test thread drains in arrival order. Each step therefore has to produce
 * exactly the event the next read expects. The callbacks are dropped after each test so that a
 * later test does not inherit them.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.sns.im.core.manager.voip.SipCallBack;
import com.galnovex.sns.im.core.manager.voip.VoipHandler;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.sns.protocol.packet.sip.SIPInitiatePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPInvitePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPResponsePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPServerInfo;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Calls through YYIMChatManager: a call request reaches the other user as an invitation, the
 * answer comes back to the caller through the SipCallBacks of VoipHandler, and the call is
 * recorded as a message.
 */
public class YYIMCallTest extends ImServerTestBase {

    /**
     * What a SipCallBack was given.
     */
    private static class Event {

        /**
         * True for an event from recInvite, false for one from recResponse.
         */
        final boolean invite;

        final String ext;

        /**
         * The response code; invitations carry 0 because recInvite gives no code.
         */
        final int code;

        final SIPServerInfo server;

        Event(boolean invite, String ext, int code, SIPServerInfo server) {
            this.invite = invite;
            this.ext = ext;
            this.code = code;
            this.server = server;
        }
    }

    /**
     * Filled on the SDK's threads and drained by next on the test thread, which a
     * LinkedBlockingQueue allows without extra locking.
     */
    private final BlockingQueue<Event> events = new LinkedBlockingQueue<Event>();

    /**
     * One object serves both callbacks, so both kinds of event land in the same queue in the order
     * they came; the error text of a response is not kept.
     */
    private final SipCallBack callBack = new SipCallBack() {
        @Override
        public void recInvite(String ext, SIPServerInfo server) {
            events.add(new Event(true, ext, 0, server));
        }

        @Override
        public void recResponse(String ext, int code, String error, SIPServerInfo server) {
            events.add(new Event(false, ext, code, server));
        }
    };

    /**
     * Takes the oldest event and fails the test if none comes within 10 s, rather than blocking
     * for good.
     */
    private Event next() throws InterruptedException {
        Event event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("call event", event);
        return event;
    }

    /**
     * Registers null in place of this test's callback once the test is over.
     */
    @After
    public void dropCallBacks() {
        VoipHandler.addSipInviteCallBack(null);
        VoipHandler.addSipResponseCallBack(null);
    }

    @Test
    public void callsReachTheOtherUserAndTheAnswersComeBack() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        // Registered only after login and bob's connection, so the queue holds only events caused
        // by the call steps below.
        VoipHandler.addSipInviteCallBack(callBack);
        VoipHandler.addSipResponseCallBack(callBack);

        // Bob must see the invitation coming from alice's full address with a resource, and his
        // answer is sent back to that address.
        manager.sendSipRequest(Collections.singletonList("bob"), "chat");
        SIPInvitePacket invite = bob.take(SIPInvitePacket.class);
        assertNotNull(invite);
        assertTrue(invite.getFrom().startsWith(ALICE + "@127.0.0.1/"));
        // The answer echoes the server info of the invitation, so the response event alice gets
        // must carry the same username.
        SIPResponsePacket answer = new SIPResponsePacket(null, invite.getFrom());
        answer.setServer(invite.getServer());
        bob.send(answer);
        Event response = next();
        assertFalse(response.invite);
        // startsWith because the ext may carry bob's resource after his jid.
        assertTrue(response.ext.startsWith(bob.jid()));
        assertEquals(0, response.code);
        assertEquals(invite.getServer().getUsername(), response.server.getUsername());

        // Now bob is the caller: naming alice as invitee must reach alice's invite callback.
        SIPInitiatePacket call = new SIPInitiatePacket();
        call.addInvitee(ALICE + "@127.0.0.1");
        call.setType(1);
        bob.send(call);
        Event invited = next();
        assertTrue(invited.invite);
        assertTrue(invited.ext.startsWith(bob.jid()));
        // Alice answers with the ext and server info that came with the invitation, and bob must
        // get the response from her full address carrying the same password.
        manager.sendSipResoponse(invited.ext, invited.server);
        SIPResponsePacket back = bob.take(SIPResponsePacket.class);
        assertNotNull(back);
        assertTrue(back.getFrom().startsWith(ALICE + "@127.0.0.1/"));
        assertEquals(invited.server.getPassword(), back.getServer().getPassword());

        // The test expects exactly one stored message for bob, of type 1002 and received
        // direction, whose text ends with the 42 seconds given here written as 00:42.
        manager.produceCallMsg("bob", true, 42, false);
        List<YYMessage> messages = YYIMChatDBUtil.queryMessages("bob");
        assertEquals(1, messages.size());
        assertEquals(1002, messages.get(0).getType().intValue());
        assertEquals(YYMessage.DIRECTION_RECEIVE, messages.get(0).getDirection());
        assertEquals("聊天时长 00:42", messages.get(0).getChatContent().getMessage());
    }
}
