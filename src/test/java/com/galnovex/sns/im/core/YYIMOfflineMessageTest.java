/*
 * Tests offline delivery: bob sends two texts while alice is not logged in, and the server
 * confirms each with an arrival receipt. After alice logs in, both texts must be stored in her
 * chat with bob, and the message version kept in the manager's settings must be higher than the
 * value read before login.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Messages sent while the user is away are pulled from the message-version service after login.
 */
public class YYIMOfflineMessageTest extends ImServerTestBase {

    @Test
    public void messagesSentWhileAwayArriveAfterLogin() throws Exception {
        Peer bob = peer("bob");
        MessagePacket first = text("first");
        bob.send(first);
        bob.send(text("second"));
        // the server took both although alice is away
        assertEquals(MessageReceiptsPacket.STATE_ARRIVAL, bob.take(MessageReceiptsPacket.class).getState());
        assertEquals(MessageReceiptsPacket.STATE_ARRIVAL, bob.take(MessageReceiptsPacket.class).getState());
        // This is the version baseline before login. Pulling the offline messages has to move it
        // forward.
        long version = manager.getYmSettings().getMessageVersion();

        assertEquals(-1, login());
        await("offline messages stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The offline messages are pulled after login completes, so the test waits for
                // both to be stored.
                return YYIMChatDBUtil.queryMessages("bob").size() == 2;
            }
        });
        // The texts are compared as a set because the order in which they are stored is not
        // assumed.
        Set<String> texts = new HashSet<String>();
        for (YYMessage message : YYIMChatDBUtil.queryMessages("bob")) {
            texts.add(message.getChatContent().getMessage());
        }
        assertEquals(new HashSet<String>(Arrays.asList("first", "second")), texts);
        assertTrue(manager.getYmSettings().getMessageVersion() > version);
        assertEquals(null, receipt(bob, first.getId()).getState());
    }
}
