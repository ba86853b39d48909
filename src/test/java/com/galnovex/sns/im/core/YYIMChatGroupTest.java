/*
 * Tests group chats end to end between alice's SDK and the users bob and carl on the local IM
 * server. The other users create groups directly with MUCCreatePacket and learn of group changes
 * as MUCDetailInfoResultPacket notices of a given type. Alice acts through YYIMChatManager, and
 * her side is read back from the SDK's database. The SDK applies changes on its own threads, so
 * the helpers poll with the base class's await and compare sorted id lists as strings, while
 * notice skips notices of other types. The last tests check the refusals and the error codes their
 * callbacks report.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCreatePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Chat groups through YYIMChatManager: creating, inviting, joining, renaming, removing members and
 * leaving, each told to the other members; group messages; the group list and members loaded
 * and synced; per-group settings; the group search; and the rules these rest on.
 */
public class YYIMChatGroupTest extends ImServerTestBase {

    /**
     * The peer creates a group with the users invited.
     *
     * @return the group's id, e.g. g1
     */
    private static String createGroup(Peer owner, String name, String... userIds) throws Exception {
        // The creator becomes a member too: bob creating with alice and carl gives [alice, bob,
        // carl].
        MUCCreatePacket create = new MUCCreatePacket();
        create.setNaturalLanguageName(name);
        List<String> invitees = new ArrayList<String>();
        for (String userId : userIds) {
            // Invitees are addressed by account, the user id plus the same .app.etp suffix the
            // base class uses for alice.
            invitees.add(userId + ".app.etp");
        }
        create.setInvitees(invitees);
        MUCDetailInfoResultPacket created = owner.connection.createPacketCollectorAndSend(create).nextResultOrThrow();
        return created.getFrom().substring(0, created.getFrom().indexOf('.'));
    }

    /**
     * The inverse of the id taken in createGroup, built the same way.
     */
    private static String groupJid(String groupId) {
        return groupId + ".app.etp@conference.127.0.0.1";
    }

    /**
     * @return the next group notice of the type the peer got, skipping others
     */
    private static MUCDetailInfoResultPacket notice(Peer peer, MUCDetailInfoResultPacket.Type type) throws InterruptedException {
        // Notices of other types that come first are taken and dropped, so later calls do not see
        // them; a null after Peer.take's 10 s fails the test.
        MUCDetailInfoResultPacket notice;
        do {
            notice = peer.take(MUCDetailInfoResultPacket.class);
            assertNotNull(type + " notice", notice);
        } while (notice.getType() != type);
        return notice;
    }

    /**
     * Parses the JSON content according to its content type to get the plain text.
     */
    private static String text(AbstractMessagePacket packet) {
        return YYMessageContent.parseMessage(packet.getContent(), packet.getContentType()).getMessage();
    }

    /**
     * Sorted so the result does not depend on the order the database returns members; a group
     * alice has left gives [].
     */
    private String memberIds(String groupId) {
        List<String> ids = new ArrayList<String>();
        for (YYChatGroupMember member : manager.getChatGroupMemberByid(groupId)) {
            ids.add(member.getMemberId());
        }
        Collections.sort(ids);
        return ids.toString();
    }

    /**
     * Each entry is id:name, so a rename changes the string even when the ids stay the same.
     */
    private String groupIds() {
        List<String> ids = new ArrayList<String>();
        for (YYChatGroup group : manager.getChatGroups()) {
            ids.add(group.getChatGroupId() + ":" + group.getChatGroupName());
        }
        Collections.sort(ids);
        return ids.toString();
    }

    /**
     * @return alice's stored message of the group with this text received from another member
     */
    private YYMessage received(String groupId, String text) {
        // Direction 0 keeps only messages received from other members, so alice's own sent copy of
        // the same text does not match.
        for (YYMessage message : manager.getMessage(groupId, "groupchat")) {
            if (message.getDirection() == 0 && text.equals(message.getChatContent().getMessage())) {
                return message;
            }
        }
        return null;
    }

    private void awaitMembers(final String groupId, final String ids) throws Exception {
        await("members " + ids, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ids.equals(memberIds(groupId));
            }
        });
    }

    /**
     * Waits until alice's groups are those given as "id:name".
     */
    private void awaitGroups(String... groups) throws Exception {
        // The expected entries are sorted the same way groupIds sorts its own, so callers may list
        // them in any order.
        List<String> sorted = new ArrayList<String>(Arrays.asList(groups));
        Collections.sort(sorted);
        final String ids = sorted.toString();
        await("groups " + ids, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ids.equals(groupIds());
            }
        });
    }

    /**
     * Looks for a stored group message of type 1001 with this specific status; the tests wait for
     * 102 after a group is created or a member invited, and for 103 after a removal.
     */
    private void awaitNotice(final String groupId, final int kind) throws Exception {
        await("notice " + kind, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (YYMessage message : YYIMChatDBUtil.queryMessages(groupId)) {
                    if (message.getType() == 1001 && message.getSpecific_status() == kind) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void createdGroupIsRenamedAndLeftAndTheMembersAreTold() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        Peer carl = peer("carl");

        // The callback's value is the new group id; Result.value fails the test unless the call
        // succeeded.
        Result created = new Result();
        manager.createChatGroupAndInvite("Team", Arrays.asList("bob", "carl"), created);
        final String id = (String) created.value();
        // Each invitee gets a create notice from the group's jid with the name and all 3 members.
        MUCDetailInfoResultPacket told = notice(bob, MUCDetailInfoResultPacket.Type.create);
        assertEquals(groupJid(id), told.getFrom());
        assertEquals("Team", told.getNaturalLanguageName());
        assertEquals(3, told.getMembers().size());
        notice(carl, MUCDetailInfoResultPacket.Type.create);
        // Alice's member list is written by the SDK asynchronously, so it is polled rather than
        // read once.
        awaitMembers(id, "[alice, bob, carl]");
        assertEquals("Team", manager.getChatGroupById(id).getChatGroupName());
        awaitNotice(id, 102);

        Result renamed = new Result();
        // Alice created the group, so the rename succeeds, bob gets a modify notice and alice's
        // stored name becomes Crew.
        manager.renameChatGroup(id, "Crew", renamed);
        assertEquals(-1, renamed.code());
        assertEquals("Crew", notice(bob, MUCDetailInfoResultPacket.Type.modify).getNaturalLanguageName());
        awaitGroups(id + ":Crew");

        Result left = new Result();
        // Carl gets an exit notice with alice as operator, and alice's copies of the group and its
        // members are removed.
        manager.leaveChatGroup(id, left);
        assertEquals(-1, left.code());
        assertTrue(notice(carl, MUCDetailInfoResultPacket.Type.exit).getOperator().startsWith(ALICE));
        assertNull(manager.getChatGroupById(id));
        assertEquals("[]", memberIds(id));
    }

    @Test
    public void membersAreInvitedFoundJoinAndAreRemovedByTheOwner() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        Peer carl = peer("carl");

        // createChatGroup returns the id directly rather than through a callback.
        String team = manager.createChatGroup("Team");
        assertNotNull(team);
        Result invited = new Result();
        // The invite notice names bob's full account at the server host as the operand.
        manager.asyInvitatUser(team, Collections.singletonList("bob"), "join us", invited);
        assertEquals(-1, invited.code());
        assertEquals(Collections.singletonList("bob.app.etp@127.0.0.1"),
                notice(bob, MUCDetailInfoResultPacket.Type.invite).getOperhand());
        awaitMembers(team, "[alice, bob]");
        awaitNotice(team, 102);

        // alice finds carl's group by a part of its name and joins it
        final String golf = createGroup(carl, "Golf Club");
        // A second group, Chess, shows that the search matches part of a name: golf finds only
        // Golf Club.
        createGroup(carl, "Chess");
        Result found = new Result();
        manager.searchChatGroupByKey("golf", found);
        @SuppressWarnings("unchecked")
        List<YYChatGroup> groups = (List<YYChatGroup>) found.value();
        assertEquals(1, groups.size());
        assertEquals(golf, groups.get(0).getChatGroupId());
        assertEquals("Golf Club", groups.get(0).getChatGroupName());
        // The group found by the search is one alice has not joined yet.
        assertFalse(groups.get(0).isJoined());
        Result joined = new Result();
        // Carl, the owner, gets a join notice with alice as operator, and alice's member list
        // becomes [alice, carl].
        manager.joinChatGroup(golf, joined);
        assertEquals(-1, joined.code());
        assertTrue(notice(carl, MUCDetailInfoResultPacket.Type.join).getOperator().startsWith(ALICE));
        awaitMembers(golf, "[alice, carl]");
        // The local lookup ignores case, and it covers only groups alice joined, so Chess, which
        // she never joined, is not found.
        assertEquals(1, manager.getchatGroupsByKey("GOLF").size());
        assertEquals(0, manager.getchatGroupsByKey("chess").size());

        // the owner removes a member, addressed as in group messages
        YYIMProviderHandler.getInstance().getChatGroupMemberProvider().deleteGroupMember(groupJid(team) + "/bob");
        // Bob gets a kickmember notice, alice's list shrinks to herself, and a notice with status
        // 103 is stored.
        assertEquals(Collections.singletonList("bob.app.etp@127.0.0.1"),
                notice(bob, MUCDetailInfoResultPacket.Type.kickmember).getOperhand());
        awaitMembers(team, "[alice]");
        awaitNotice(team, 103);
    }

    @Test
    public void groupMessagesReachEveryOtherMember() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        Peer carl = peer("carl");
        // Bob owns this group and alice is only invited, so her member list is awaited before
        // anything is sent.
        final String id = createGroup(bob, "Team", "alice", "carl");
        awaitMembers(id, "[alice, bob, carl]");

        // Each other member gets the message from the group jid, with alice's account as the
        // resource.
        manager.sendTextMessage(id, "hello all", "groupchat");
        for (Peer peer : new Peer[]{bob, carl}) {
            MUCMessagePacket got = peer.take(MUCMessagePacket.class);
            assertNotNull(got);
            assertEquals(groupJid(id) + "/" + ALICE, got.getFrom());
            assertEquals("hello all", text(got));
        }

        // Bob's message reaches carl and is stored for alice with the group id as sender and bob
        // as the other party; storing happens on the SDK's threads, hence the await.
        bob.send(new MUCMessagePacket(groupJid(id), AbstractMessagePacket.ContentType.TEXT, "{\"content\":\"hi from bob\"}"));
        assertEquals("hi from bob", text(carl.take(MUCMessagePacket.class)));
        await("group message stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return received(id, "hi from bob") != null;
            }
        });
        YYMessage got = received(id, "hi from bob");
        assertEquals(id, got.getFromId());
        assertEquals("bob", got.getOppoId());
        assertEquals("groupchat", got.getChat_type());
        // the sender gets no copy of its own message
        carl.send(new MUCMessagePacket(groupJid(id), AbstractMessagePacket.ContentType.TEXT, "{\"content\":\"hi from carl\"}"));
        // Bob's next group packet must be carl's message, which holds only if no copy of his own
        // earlier message reached him first.
        assertEquals("hi from carl", text(bob.take(MUCMessagePacket.class)));
    }

    @Test
    public void groupListAndMembersAreLoadedAtLoginAndSynced() throws Exception {
        // The groups exist before alice logs in, so her list and members must come from the server
        // at login; Chess has no alice and is not listed.
        Peer bob = peer("bob");
        Peer carl = peer("carl");
        String team = createGroup(bob, "Team", "alice", "carl");
        String golf = createGroup(carl, "Golf", "alice");
        String chess = createGroup(bob, "Chess");
        assertEquals(-1, login());

        awaitGroups(golf + ":Golf", team + ":Team");
        awaitMembers(team, "[alice, bob, carl]");
        awaitMembers(golf, "[alice, carl]");

        // the user joins and leaves groups by the list it keeps
        manager.sendSyncChatGroupPacket(Collections.singletonList(new YYChatGroup(chess, "Chess")),
                Collections.singletonList(manager.getChatGroupById(team)));
        // Alice ends up in Chess and out of Team: bob, Chess's owner, gets a join notice, and carl
        // gets an exit notice from Team.
        awaitGroups(chess + ":Chess", golf + ":Golf");
        assertTrue(notice(bob, MUCDetailInfoResultPacket.Type.join).getOperator().startsWith(ALICE));
        notice(carl, MUCDetailInfoResultPacket.Type.exit);

        // a group kept only locally is dropped when the list is loaded again
        YYIMChatDBUtil.insertorUpdateChatGroup(new YYChatGroup("old", "Old"), false);
        // The reload must end with exactly the server's two groups, whatever was inserted locally.
        manager.loadChatGroups();
        awaitGroups(chess + ":Chess", golf + ":Golf");
    }

    @Test
    public void groupSettingsAreKeptPinTheGroupAndSilenceItsMessages() throws Exception {
        // the app runs in the background, so the notifier posts notifications
        runInBackground();
        // Used below to reach the notification service.
        Context context = YYIMChat.getInstance().getAppContext();
        assertEquals(-1, login());
        // Reminders for new messages are switched on, so received messages may raise
        // notifications.
        manager.getYmSettings().setNewmsgRemind(true);
        Peer bob = peer("bob");
        final String id = createGroup(bob, "Team", "alice");
        awaitMembers(id, "[alice, bob]");
        // A new group starts unpinned, not silenced, and with names shown.
        assertFalse(manager.IsChatGroupMsgTop(id));
        assertFalse(manager.IsChatGroupMsgNoDistub(id));
        assertTrue(manager.IsChatGroupMsgshowName(id));

        // Each setting reads back at once, and pinning the group leaves the one-to-one chat with
        // bob unpinned.
        manager.setChatGroupMsgTop(id, true);
        manager.setChatGroupMsgDistub(id, true);
        manager.setChatGroupMsgShowName(id, false);
        assertTrue(manager.IsChatGroupMsgTop(id));
        assertTrue(manager.IsChatGroupMsgNoDistub(id));
        assertFalse(manager.IsChatGroupMsgshowName(id));
        assertFalse(manager.IsChatMsgTop("bob"));

        // The direct message is sent after the group message, so it is the newer chat and only the
        // pin can put the group first.
        bob.send(new MUCMessagePacket(groupJid(id), AbstractMessagePacket.ContentType.TEXT, "{\"content\":\"in the group\"}"));
        bob.send(new MessagePacket(null, ALICE + "@127.0.0.1", AbstractMessagePacket.ContentType.TEXT,
                "{\"content\":\"just to you\"}", false));
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both chats and at least one notification must appear, since both messages are handled on
        // the SDK's threads.
        await("both chats listed and notified", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getRecentChat().size() == 2 && !shadowOf(notifications).getAllNotifications().isEmpty();
            }
        });
        // the pinned group comes before the newer chat with bob, and only bob's message was notified
        List<YYRecentChat> chats = manager.getRecentChat();
        assertEquals(id, chats.get(0).getChatId());
        assertTrue(chats.get(0).isTop());
        assertEquals("bob", chats.get(1).getChatId());
        // Exactly one notification: the silenced group's message raised none.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void onlyTheOwnerRenamesTheGroupAndRemovesMembers() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        String id = createGroup(bob, "Team", "alice", "carl");
        awaitMembers(id, "[alice, bob, carl]");

        // Bob owns this group, so alice's rename is refused with code 0 and her stored name stays
        // Team.
        Result renamed = new Result();
        manager.renameChatGroup(id, "Mine", renamed);
        assertEquals(0, renamed.code());
        assertEquals("Team", manager.getChatGroupById(id).getChatGroupName());

        // A removal requested by a member who does not own the group leaves the member list
        // unchanged.
        YYIMProviderHandler.getInstance().getChatGroupMemberProvider().deleteGroupMember(groupJid(id) + "/carl");
        assertEquals("[alice, bob, carl]", memberIds(id));
    }

    @Test
    public void refusedGroupRequestsAreReportedWithTheCallbacksErrorCodes() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        String id = createGroup(bob, "Team");

        // Leaving a group alice never joined fails with 4001, and so does inviting into a group id
        // that does not exist.
        Result left = new Result();
        manager.leaveChatGroup(id, left);
        assertEquals(4001, left.code());
        Result invited = new Result();
        manager.asyInvitatUser("nosuch", Collections.singletonList("carl"), null, invited);
        assertEquals(4001, invited.code());
        Result found = new Result();
        // A search that matches no group fails with 1010 instead of returning an empty list.
        manager.searchChatGroupByKey("tennis", found);
        assertEquals(1010, found.code());
        Result created = new Result();
        // Creating a group with no invitees fails with 1002 and leaves alice without any group.
        manager.createChatGroupAndInvite("Empty", new ArrayList<String>(), created);
        assertEquals(1002, created.code());
        assertTrue(manager.getChatGroups().isEmpty());
    }
}
