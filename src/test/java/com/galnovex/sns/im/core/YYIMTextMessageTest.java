/*
 * Drives the SDK's text messaging against a test IM server through the ImServerTestBase helpers
 * (login, peer, text, await, receipt, awaitStatus), with alice as the SDK user. In the first test,
 * peer bob sends a packet. The test then checks that the SDK stores it, lists it as a recent chat
 * with one unread message, and confirms it to bob with two receipts. The arrival receipt comes
 * first, and the read receipt follows once getMessage opens the chat. It also checks that a
 * notification is posted with the title the configured listener computes. The second test sends
 * from alice and waits as the stored message's status moves from 2 to 3 to 4 while bob returns
 * receipts.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Text messages between the SDK user (alice) and a peer (bob) through the IM server.
 */
public class YYIMTextMessageTest extends ImServerTestBase {

    @Test
    public void receivedTextIsStoredListedNotifiedAndAnsweredWithReceipts() throws Exception {
        // the app runs in the background, so the notifier posts notifications
        runInBackground();
        Context context = YYIMChat.getInstance().getAppContext();
        // Every login in these tests is expected to return -1 for success.
        assertEquals(-1, login());
        // Reminders are switched on before bob sends, so the incoming message arrives with
        // new-message reminders enabled.
        manager.getYmSettings().setNewmsgRemind(true);
        Peer bob = peer("bob");

        MessagePacket hi = text("hi alice");
        bob.send(hi);

        // Delivery happens asynchronously, so the test polls until the recent-chat list has an
        // entry instead of reading it at once.
        await("message listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !manager.getRecentChat().isEmpty();
            }
        });
        YYRecentChat chat = manager.getRecentChat().get(0);
        assertEquals("bob", chat.getChatId());
        assertEquals(1, chat.getNewMessageCount());
        // The stored row is looked up by the id of the packet bob sent, which ties the database
        // copy to the wire packet.
        YYMessage stored = YYIMChatDBUtil.queryMessageByPid(hi.getId());
        assertEquals("hi alice", stored.getChatContent().getMessage());
        assertEquals("bob", stored.getFromId());
        assertEquals(1, manager.getUnreadMsgsCount());

        // the SDK confirms the arrival to the sender, and the reading once the chat is opened
        assertEquals(null, receipt(bob, hi.getId()).getState());
        // Reading the chat's messages counts as opening it, and that produces the STATE_READED
        // receipt checked next.
        List<YYMessage> messages = manager.getMessage("bob", "chat");
        assertEquals(1, messages.size());
        assertEquals(MessageReceiptsPacket.STATE_READED, receipt(bob, hi.getId()).getState());

        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The expected title comes from the listener applied to the stored message, not from a
        // fixed string, so the check follows whatever format the listener produces.
        assertEquals(manager.getYmSettings().getMessageNotifyListener().getNotificationTitle(stored),
                shadowOf(notification).getContentTitle());
    }

    @Test
    public void sentTextIsMarkedArrivedDeliveredAndRead() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");

        manager.sendTextMessage("bob", "hello bob", "chat");
        // take hands back the next MessagePacket bob received, and it is checked for null before
        // its fields are read.
        final MessagePacket got = bob.take(MessagePacket.class);
        assertNotNull(got);
        assertEquals("hello bob", YYMessageContent.parseMessage(got.getContent(), got.getContentType()).getMessage());
        assertEquals(ALICE, got.getFrom().substring(0, got.getFrom().indexOf('@')));
        // Status 2 is reached before bob has sent any receipt.
        awaitStatus(got.getId(), 2);

        // A receipt with a null state, the same form the SDK sends on arrival in the first test,
        // moves the status to 3. One with STATE_READED moves it to 4.
        bob.send(new MessageReceiptsPacket(got.getId(), null, got.getFrom(), null));
        awaitStatus(got.getId(), 3);
        bob.send(new MessageReceiptsPacket(got.getId(), null, got.getFrom(), MessageReceiptsPacket.STATE_READED));
        awaitStatus(got.getId(), 4);
    }
}
