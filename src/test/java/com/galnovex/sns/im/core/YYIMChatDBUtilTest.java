/*
 * Tests the SDK's local message store directly, without the network. Messages are built in memory,
 * written with YYIMChatDBUtil.addMessageToDB, and read back by conversation, by pid, through the
 * recent chat list and through the unread count. The base class empties every table before each
 * test, and setUser then sets the session user to alice, so the rows a test writes belong to alice
 * unless the test switches user. Further tests cover deletion, the anonymous session, duplicate
 * pids, pinning and the round trip of a location content.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYRecentChat;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * Messages stored in and read from the local database, as the SDK does for received and sent
 * messages.
 */
public class YYIMChatDBUtilTest extends ImServerTestBase {

    @Before
    public void setUser() {
        YYIMSessionManager.getInstance().setUserId("alice");
    }

    /**
     * Direction 0 builds a received message (peer to self, status 0); any other value builds a
     * sent one (self to peer, status 2). The date decides the order of the recent chat list.
     */
    private static YYMessage message(String pid, String peer, int direction, String text, long date) {
        YYMessage message = new YYMessage();
        message.setPid(pid);
        String self = YYIMSessionManager.getInstance().getUserId();
        message.setFromId(direction == 0 ? peer : self);
        message.setToId(direction == 0 ? self : peer);
        message.setOppoId(peer);
        message.setDirection(direction);
        message.setChat_type("chat");
        message.setType(2);
        // The text is wrapped in a content object of type 2 and stored in its serialized form;
        // getChatContent parses it back.
        message.setMessage(YYMessageContent.parseContent(new YYMessageContent(text, 2)));
        message.setStatus(direction == 0 ? 0 : 2);
        message.setDate(date);
        return message;
    }

    /**
     * Linear scan of the recent chat list; returns null when the chat is absent, as after a
     * deletion.
     */
    private static YYRecentChat recentChat(String chatId) {
        for (YYRecentChat chat : YYIMChatManager.getInstance().getRecentChat()) {
            if (chat.getChatId().equals(chatId)) {
                return chat;
            }
        }
        return null;
    }

    @Test
    public void storedMessagesAreReadByConversationAndInRecentChats() {
        // Two received messages from bob and one sent to carl, dated 1000, 2000 and 3000, which
        // fixes the order checked below.
        YYIMChatDBUtil.addMessageToDB(message("p1", "bob", 0, "hello", 1000L));
        YYIMChatDBUtil.addMessageToDB(message("p2", "bob", 0, "again", 2000L));
        YYIMChatDBUtil.addMessageToDB(message("p3", "carl", 1, "hi carl", 3000L));

        List<YYMessage> bob = YYIMChatDBUtil.queryMessages("bob");
        assertEquals(2, bob.size());
        assertEquals("hello", bob.get(0).getChatContent().getMessage());
        assertEquals("bob", bob.get(0).getFromId());
        assertEquals("alice", bob.get(0).getToId());

        // Newest first: carl at 3000 precedes bob, whose latest message is p2 at 2000. Only bob's
        // two received messages count as new; the message sent to carl does not, so the total
        // unread is 2.
        List<YYRecentChat> recent = manager.getRecentChat();
        assertEquals(2, recent.size());
        assertEquals("carl", recent.get(0).getChatId());
        assertEquals("bob", recent.get(1).getChatId());
        assertEquals("p2", recent.get(1).getLastMessage().getPid());
        assertEquals(2, recent.get(1).getNewMessageCount());
        assertEquals(2, manager.getUnreadMsgsCount());

        // marking one message read (its row uri) leaves the other one unread
        manager.updateMessageState(bob.get(0).get_id(), 4);
        // Status 4 is written to p1 alone, so bob's new count drops from 2 to 1.
        assertEquals(4, YYIMChatDBUtil.queryMessageByPid("p1").getStatus());
        assertEquals(1, recentChat("bob").getNewMessageCount());

        // Deleting bob's chat removes his messages and his recent chat entry but leaves carl's
        // message, which deleteSingleChatById then removes.
        manager.deleteChatById("bob");
        assertTrue(YYIMChatDBUtil.queryMessages("bob").isEmpty());
        assertNull(recentChat("bob"));
        assertEquals(1, YYIMChatDBUtil.queryMessages("carl").size());
        manager.deleteSingleChatById("carl");
        assertTrue(YYIMChatDBUtil.queryMessages("carl").isEmpty());
    }

    @Test
    public void anAnonymousSessionFindsAndDeletesTheMessagesStoredForIt() {
        // The flag is reset in finally, so a failed assertion cannot leave the shared session
        // anonymous for the tests that follow.
        YYIMSessionManager.getInstance().setAnonymous(true);
        try {
            YYIMChatDBUtil.addMessageToDB(message("p1", "bob", 0, "hello", 1000L));
            assertTrue(YYIMChatDBUtil.isMessageReceived("p1", "bob"));
            assertEquals("hello", YYIMChatDBUtil.queryMessageByPid("p1").getChatContent().getMessage());
            // The returned count is expected to match the single message stored.
            assertEquals(1, manager.deleteAllChat());
        } finally {
            YYIMSessionManager.getInstance().setAnonymous(false);
        }
    }

    @Test
    public void samePidTwiceInAConversationKeepsOneRow() {
        // A new row gives a non-null result; the same pid in the same conversation gives null and
        // adds no row.
        assertNotNull(YYIMChatDBUtil.addMessageToDB(message("p1", "bob", 0, "hello", 1000L)));
        assertNull(YYIMChatDBUtil.addMessageToDB(message("p1", "bob", 0, "hello", 1000L)));
        assertEquals(1, YYIMChatDBUtil.queryMessages("bob").size());

        // the key holds the owner: another account keeps its own copy
        YYIMSessionManager.getInstance().setUserId("dave");
        // Under dave the same pid is accepted again, yet the query still sees a single row for
        // bob, the one belonging to the current user.
        assertNotNull(YYIMChatDBUtil.addMessageToDB(message("p1", "bob", 0, "hello", 1000L)));
        assertEquals(1, YYIMChatDBUtil.queryMessages("bob").size());
    }

    @Test
    public void pinnedChatComesFirstInRecentChats() {
        // Erin's message is older than frank's (1000 against 2000), so without the pin frank would
        // come first.
        YYIMChatDBUtil.addMessageToDB(message("p1", "erin", 0, "old", 1000L));
        YYIMChatDBUtil.addMessageToDB(message("p2", "frank", 0, "new", 2000L));

        // Pinning puts erin ahead of the newer chat and marks her entry as top.
        manager.setChatMsgTop("erin", true);

        List<YYRecentChat> recent = manager.getRecentChat();
        assertEquals("erin", recent.get(0).getChatId());
        assertTrue(recent.get(0).isTop());
        assertEquals("frank", recent.get(1).getChatId());
    }

    @Test
    public void locationContentSurvivesStorage() {
        // Type 128 is used both for the content and for the message; the null text given to the
        // helper does not matter because the content is replaced.
        YYMessageContent location = new YYMessageContent(128);
        location.setAttachId("att1");
        location.setFileExtension("png");
        location.setAddress("Main Street 1");
        location.setLatitude(39.9);
        location.setLongitude(116.4);
        YYMessage message = message("p1", "bob", 0, null, 1000L);
        message.setType(128);
        message.setMessage(YYMessageContent.parseContent(location));
        YYIMChatDBUtil.addMessageToDB(message);

        // Every field must survive serializing and parsing, and the coordinates are compared with
        // zero tolerance, so they must come back exactly.
        YYMessageContent read = YYIMChatDBUtil.queryMessageByPid("p1").getChatContent();
        assertEquals(128, read.getType());
        assertEquals("att1", read.getAttachId());
        assertEquals("png", read.getFileExtension());
        assertEquals("Main Street 1", read.getAddress());
        assertEquals(39.9, read.getLatitude(), 0);
        assertEquals(116.4, read.getLongitude(), 0);
    }
}
