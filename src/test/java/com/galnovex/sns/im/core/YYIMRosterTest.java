/*
 * Tests contact handling through YYIMRosterManager. Alice's actions are checked both in her local
 * roster lists and in the presence and roster packets that bob and carl receive on their own
 * connections. Small helpers skip unrelated packets until the expected kind arrives, and they turn
 * roster lists into comma-joined ids that awaitRosters compares with expected friend and invite
 * lists. Each test logs in first. Some tests seed friendships on the server beforehand, so the
 * roster sync at login fills the friend list.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.galnovex.uap.sns.protocol.packet.IQ.roster.RosterPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Contacts through YYIMRosterManager: invitations both ways, accepting, refusing, renaming,
 * removing, presence of friends and the roster sync; the other side sees each change.
 */
public class YYIMRosterTest extends ImServerTestBase {

    private final YYIMRosterManager rosters = YYIMRosterManager.getInstance();

    /**
     * Packets of other types are skipped until one of the wanted type arrives. A null take fails
     * with the type in the message.
     */
    private static PresencePacket presence(Peer peer, PresencePacket.Type type) throws InterruptedException {
        PresencePacket presence;
        do {
            presence = peer.take(PresencePacket.class);
            assertNotNull(type + " presence", presence);
        } while (presence.getType() != type);
        return presence;
    }

    /**
     * Roster pushes are skipped until one carries the given subscription. A null take fails the
     * test.
     */
    private static RosterItem push(Peer peer, String subscription) throws InterruptedException {
        RosterPacket push;
        do {
            push = peer.take(RosterPacket.class);
            assertNotNull(subscription + " roster push", push);
        } while (!subscription.equals(push.getItem().getSubscription()));
        return push.getItem();
    }

    /**
     * For example, rosters bob and carl give "bob,carl", and an empty list gives "", which is the
     * form awaitRosters expects.
     */
    private static String ids(List<YYRoster> list) {
        StringBuilder ids = new StringBuilder();
        for (YYRoster roster : list) {
            ids.append(ids.length() == 0 ? "" : ",").append(roster.getRosterId());
        }
        return ids.toString();
    }

    private void awaitRosters(final String friends, final String invites) throws Exception {
        await("friends " + friends + ", invites " + invites, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both lists must match exactly, in order, at the same moment.
                return friends.equals(ids(rosters.getRosters())) && invites.equals(ids(rosters.getInvites()));
            }
        });
    }

    @Test
    public void sentInvitationIsAcceptedByTheOtherSide() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");

        rosters.addRoster("bob", null);
        // addRoster sends bob a subscribe presence from alice's address.
        PresencePacket invitation = presence(bob, PresencePacket.Type.subscribe);
        assertTrue(invitation.getFrom().startsWith(ALICE));
        // While the request is pending, bob appears among the rosters with an ask but not among
        // friends.
        await("request listed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "bob".equals(ids(rosters.getRostersContainAsk()));
            }
        });
        assertEquals("", ids(rosters.getRosters()));

        // Bob accepts by answering with subscribed, sent to the full address the invitation came
        // from.
        bob.send(new PresencePacket(invitation.getFrom(), PresencePacket.Type.subscribed));
        awaitRosters("bob", "");
        // Once the request is accepted, bob receives a push for alice with subscription both.
        assertEquals(ALICE + "@127.0.0.1", push(bob, "both").getJid());
        // the acceptance shows as a message from bob, and bob's presence follows
        List<YYMessage> messages = YYIMChatDBUtil.queryMessages("bob");
        assertEquals(1, messages.size());
        assertEquals(2, messages.get(0).getType().intValue());
        await("bob online", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rosters.getRosterById("bob").getWebState() == 1;
            }
        });
    }

    @Test
    public void receivedInvitationsAreAcceptedOrRefused() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        Peer carl = peer("carl");
        bob.send(new PresencePacket(ALICE + "@127.0.0.1", PresencePacket.Type.subscribe));
        carl.send(new PresencePacket(ALICE + "@127.0.0.1", PresencePacket.Type.subscribe));
        // Both invitations are listed as invites, bob before carl, and neither is a friend yet.
        awaitRosters("", "bob,carl");

        rosters.acceptRosterInvite("bob", null);
        rosters.refuseRosterInvite("carl", null);
        presence(bob, PresencePacket.Type.subscribed);
        presence(carl, PresencePacket.Type.unsubscribed);
        awaitRosters("bob", "");
        // Refusing carl leaves carl with a remove push for alice.
        assertEquals(ALICE + "@127.0.0.1", push(carl, "remove").getJid());
    }

    @Test
    public void friendsPresenceIsFollowedAndFriendsRenamedAndRemoved() throws Exception {
        server.addFriends(ALICE, "bob.app.etp");
        server.addFriends(ALICE, "carl.app.etp");
        assertEquals(-1, login());
        awaitRosters("bob,carl", "");

        Peer bob = peer("bob");
        // Connecting bob's peer makes his webState 1, and disconnecting it brings the value back
        // to 0.
        await("bob online", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rosters.getRosterById("bob").getWebState() == 1;
            }
        });
        bob.connection.disconnect();
        await("bob offline", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rosters.getRosterById("bob").getWebState() == 0;
            }
        });

        Peer carl = peer("carl");
        rosters.renameRoster("carl", "Carlos", null);
        await("renamed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Carlos".equals(rosters.getRosterById("carl").getName());
            }
        });
        // carl was in no group and is in none after the rename
        List<String> groups = server.getGroups(ALICE, "carl.app.etp");
        assertTrue(groups == null || groups.isEmpty());
        rosters.removeRoster("carl", null);
        awaitRosters("bob", "");
        // Removing carl also sends carl a remove push for alice.
        assertEquals(ALICE + "@127.0.0.1", push(carl, "remove").getJid());
    }

    @Test
    public void rosterSyncAddsAndRemovesContacts() throws Exception {
        server.addFriends(ALICE, "bob.app.etp");
        assertEquals(-1, login());
        awaitRosters("bob", "");

        RosterItem carl = new RosterItem();
        carl.setJid("carl.app.etp@127.0.0.1");
        carl.setName("Carl");
        // The sync sends a target list of carl alone against the current list of bob, so the
        // result adds carl and drops bob.
        rosters.sendSyncRosterPacket(Collections.singletonList(new YYRoster(carl)), rosters.getRosters());
        awaitRosters("carl", "");
    }
}
