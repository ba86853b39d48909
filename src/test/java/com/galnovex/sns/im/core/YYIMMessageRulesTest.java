package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The rules messages rest on: empty text is refused, status only moves forward, a read receipt
 * covers the earlier messages, unread counts, and messages still sending when the connection is
 * lost are marked failed once it is back.
 */
public class YYIMMessageRulesTest extends ImServerTestBase {

    /**
     * Sends a message from the peer and waits until alice's SDK stored it, so every packet the
     * peer sent before has been handled too.
     */
    private static void sendAndAwait(Peer peer) throws Exception {
        // Packets from one peer are handled in order, so once the marker is stored every earlier
        // one is too.
        final MessagePacket marker = text("marker");
        peer.send(marker);
        await("message handled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YYIMChatDBUtil.queryMessageByPid(marker.getId()) != null;
            }
        });
    }

    @Test
    public void emptyTextIsRefusedAndNotStored() throws Exception {
        Result refused = new Result();
        // The test does not log in; the empty text is refused by the callback anyway, and nothing
        // is stored.
        manager.sendMessage("bob", new YYMessageContent("", 2), "chat", refused);
        assertEquals(YYMessageContent.ERRNO_CONTENT_INVALID, refused.code());
        assertTrue(YYIMChatDBUtil.queryMessages("bob").isEmpty());
    }

    @Test
    public void readReceiptCoversEarlierMessagesAndStatusNeverGoesBack() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        manager.sendTextMessage("bob", "one", "chat");
        MessagePacket one = bob.take(MessagePacket.class);
        manager.sendTextMessage("bob", "two", "chat");
        MessagePacket two = bob.take(MessagePacket.class);
        assertNotNull(two);
        // Both must reach status 2 before the read receipt is sent.
        awaitStatus(one.getId(), 2);
        awaitStatus(two.getId(), 2);

        // The receipt names only the second message; the first goes to 4 too.
        bob.send(new MessageReceiptsPacket(two.getId(), null, two.getFrom(), MessageReceiptsPacket.STATE_READED));
        awaitStatus(one.getId(), 4);
        awaitStatus(two.getId(), 4);

        // late receipts of arrival do not turn read messages back
        bob.send(new MessageReceiptsPacket(one.getId(), null, one.getFrom(), null));
        bob.send(new MessageReceiptsPacket(one.getId(), null, one.getFrom(), MessageReceiptsPacket.STATE_ARRIVAL));
        // The marker shows both late receipts were handled before the status is checked.
        sendAndAwait(bob);
        assertEquals(4, YYIMChatDBUtil.queryMessageByPid(one.getId()).getStatus());
    }

    @Test
    public void unreadCountsFollowConversationsUntilRead() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        Peer carl = peer("carl");
        bob.send(text("1"));
        carl.send(text("2"));
        sendAndAwait(bob);
        sendAndAwait(carl);
        // Each peer sent one text and one marker: 2 + 2 = 4 unread.
        assertEquals(4, manager.getUnreadMsgsCount());

        // Marking bob's conversation with 4 leaves carl's 2 unread.
        manager.batchUpdateMessageState("bob", 4);
        assertEquals(2, manager.getUnreadMsgsCount());
        Map<String, Integer> unread = new HashMap<String, Integer>();
        for (YYRecentChat chat : manager.getRecentChat()) {
            unread.put(chat.getChatId(), chat.getNewMessageCount());
        }
        assertEquals(Integer.valueOf(0), unread.get("bob"));
        assertEquals(Integer.valueOf(2), unread.get("carl"));
    }

    @Test
    public void messagesStillSendingAreMarkedFailedAfterReconnect() throws Exception {
        assertEquals(-1, login());
        // Stored directly as an outgoing message (direction 1) with status 0, as if still sending
        // when the connection drops.
        final YYMessage sending = new YYMessage();
        sending.setPid(IDMaker.makeId());
        sending.setFromId("alice");
        sending.setToId("bob");
        sending.setOppoId("bob");
        sending.setDirection(1);
        sending.setStatus(0);
        sending.setType(2);
        sending.setChat_type("chat");
        sending.setMessage("{\"content\":\"lost\"}");
        sending.setDate(System.currentTimeMillis());
        YYIMChatDBUtil.addMessageToDB(sending);

        server.dropConnection(ALICE);
        // Status 1 is the failed state, set once the connection is back.
        awaitStatus(sending.getPid(), 1);
        await("logged in again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.isConnected();
            }
        });
    }
}
