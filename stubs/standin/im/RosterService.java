/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.RosterSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.RosterItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.RosterItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.roster.RosterPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.RosterIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Contacts and presence. Each user has a roster item per contact: subscription "both" for
 * friends, "none" with ask = 1 (request sent) or recv = 1 (request received) while an invitation
 * waits. Every change is pushed to the online sessions of the user as a RosterPacket; a removed
 * item is pushed with subscription "remove".
 */
class RosterService {

	private static final String BOTH = RosterItem.Subscription.both.name();

	private static final String NONE = RosterItem.Subscription.none.name();

	private static final String REMOVE = RosterItem.Subscription.remove.name();

	private final ImServer server;

	/** roster items by account, then by contact account */
	private final Map<String, Map<String, RosterItem>> rosters = new LinkedHashMap<String, Map<String, RosterItem>>();

	RosterService(ImServer server) {
		this.server = server;
		server.handle(RosterItemsRequestPacket.class, new PacketHandler<RosterItemsRequestPacket>() {
			@Override
			public void handle(Session session, RosterItemsRequestPacket packet) {
				items(session, packet);
			}
		});
		server.handle(RosterPacket.class, new PacketHandler<RosterPacket>() {
			@Override
			public void handle(Session session, RosterPacket packet) {
				modify(session, packet);
			}
		});
		server.handle(RosterIncrementalSyncPacket.class, new PacketHandler<RosterIncrementalSyncPacket>() {
			@Override
			public void handle(Session session, RosterIncrementalSyncPacket packet) {
				sync(session, packet);
			}
		});
		server.handle(PresencePacket.class, new PacketHandler<PresencePacket>() {
			@Override
			public void handle(Session session, PresencePacket packet) {
				presence(session, packet);
			}
		});
	}

	synchronized void addFriends(String account, String other) {
		befriend(account, other);
	}

	/**
	 * @return the groups of the contact in the account's roster, null while none were set
	 */
	synchronized List<String> groups(String account, String contact) {
		RosterItem item = roster(account).get(contact);
		return item == null ? null : item.getGroups();
	}

	/**
	 * @return the accounts whose subscription with the account is "both"
	 */
	synchronized List<String> friends(String account) {
		List<String> friends = new ArrayList<String>();
		for (Map.Entry<String, RosterItem> entry : roster(account).entrySet()) {
			if (BOTH.equals(entry.getValue().getSubscription())) {
				friends.add(entry.getKey());
			}
		}
		return friends;
	}

	/**
	 * Tells the friends that the closed session went offline.
	 */
	synchronized void unavailable(Session session) {
		if (session.getPresence() != null) {
			session.setPresence(null);
			broadcast(session, new PresencePacket(null, PresencePacket.Type.unavailable));
		}
	}

	private synchronized void items(Session session, RosterItemsRequestPacket packet) {
		RosterItemsResultPacket reply = new RosterItemsResultPacket();
		reply.setId(packet.getId());
		reply.setTo(session.getJid());
		reply.setItems(new ArrayList<RosterItem>(roster(session.getAccount()).values()));
		session.send(reply);
	}

	/**
	 * Subscription "remove" drops the contact on both sides; any other item renames the contact
	 * and sets its groups. Both are answered with a result, or error 404 for a contact not in the
	 * roster.
	 */
	private synchronized void modify(Session session, RosterPacket packet) {
		String account = session.getAccount();
		RosterItem change = packet.getItem();
		String contact = ImServer.account(change == null ? null : change.getJid());
		if (change != null && REMOVE.equals(change.getSubscription())) {
			session.send(ImServer.result(packet, session));
			unfriend(account, contact);
			return;
		}
		RosterItem item = roster(account).get(contact);
		if (item == null) {
			session.send(ImServer.error(packet, 404, "not in roster"));
			return;
		}
		item.setName(change.getName());
		if (change.getGroups() != null) {
			item.setGroups(change.getGroups());
		}
		session.send(ImServer.result(packet, session));
		push(account, item);
	}

	/**
	 * Applies the contacts a client added to and removed from its own roster.
	 */
	private synchronized void sync(Session session, RosterIncrementalSyncPacket packet) {
		String account = session.getAccount();
		for (RosterSyncItem added : packet.getItems()) {
			RosterItem item = item(account, ImServer.account(added.getJid()));
			item.setName(added.getName());
			item.setSubscription(BOTH);
			item.setAsk(0);
			item.setRecv(0);
			push(account, item);
		}
		for (String removed : packet.getRemoves()) {
			if (roster(account).remove(ImServer.account(removed)) != null) {
				push(account, removedItem(ImServer.account(removed)));
			}
		}
	}

	private synchronized void presence(Session session, PresencePacket packet) {
		PresencePacket.Type type = packet.getType();
		if (type == PresencePacket.Type.subscribe) {
			subscribe(session, packet);
		} else if (type == PresencePacket.Type.subscribed) {
			subscribed(session, packet);
		} else if (type == PresencePacket.Type.unsubscribed) {
			unsubscribed(session, packet);
		} else if (packet.getTo() != null) {
			packet.setFrom(session.getJid());
			server.sendTo(packet.getTo(), packet);
		} else if (packet.available()) {
			boolean first = session.getPresence() == null;
			session.setPresence(packet);
			broadcast(session, packet);
			if (first) {
				sendFriendsPresence(session);
			}
		} else if (type == PresencePacket.Type.unavailable) {
			unavailable(session);
		}
	}

	/**
	 * An invitation: the sender's item gets ask = 1, the invited user's item recv = 1, and the
	 * invited user's sessions get the subscribe presence.
	 */
	private void subscribe(Session session, PresencePacket packet) {
		String account = session.getAccount();
		String contact = ImServer.account(packet.getTo());
		RosterItem item = item(account, contact);
		if (BOTH.equals(item.getSubscription())) {
			return;
		}
		item.setAsk(1);
		RosterItem other = item(contact, account);
		other.setRecv(1);
		push(account, item);
		push(contact, other);
		forward(session, packet);
	}

	/**
	 * Accepting an invitation: the inviter gets the subscribed presence, then both items become
	 * "both" and the two see each other's presence.
	 */
	private void subscribed(Session session, PresencePacket packet) {
		String account = session.getAccount();
		String inviter = ImServer.account(packet.getTo());
		RosterItem item = roster(account).get(inviter);
		if (item == null || item.getRecv() != 1) {
			return;
		}
		forward(session, packet);
		befriend(account, inviter);
		for (Session friend : server.sessions(inviter)) {
			sendPresence(friend, session);
			sendPresence(session, friend);
		}
	}

	/**
	 * Refusing an invitation drops the waiting items on both sides.
	 */
	private void unsubscribed(Session session, PresencePacket packet) {
		String account = session.getAccount();
		String inviter = ImServer.account(packet.getTo());
		RosterItem item = roster(account).get(inviter);
		if (item == null || BOTH.equals(item.getSubscription())) {
			return;
		}
		forward(session, packet);
		unfriend(account, inviter);
	}

	private void befriend(String account, String other) {
		for (String[] pair : new String[][]{{account, other}, {other, account}}) {
			RosterItem item = item(pair[0], pair[1]);
			item.setSubscription(BOTH);
			item.setAsk(0);
			item.setRecv(0);
			push(pair[0], item);
		}
	}

	private void unfriend(String account, String other) {
		for (String[] pair : new String[][]{{account, other}, {other, account}}) {
			roster(pair[0]).remove(pair[1]);
			push(pair[0], removedItem(pair[1]));
		}
	}

	/**
	 * Sends the presence of the session to the online sessions of its friends.
	 */
	private void broadcast(Session session, PresencePacket presence) {
		presence.setFrom(session.getJid());
		for (String friend : friends(session.getAccount())) {
			server.send(friend, presence);
		}
	}

	private void sendFriendsPresence(Session session) {
		for (String friend : friends(session.getAccount())) {
			for (Session other : server.sessions(friend)) {
				sendPresence(other, session);
			}
		}
	}

	/**
	 * Sends the available presence of one session, if it sent one, to another.
	 */
	private void sendPresence(Session from, Session to) {
		PresencePacket presence = from.getPresence();
		if (presence != null) {
			presence.setFrom(from.getJid());
			presence.setTo(to.getJid());
			to.send(presence);
			presence.setTo(null);
		}
	}

	private void forward(Session session, PresencePacket packet) {
		packet.setFrom(session.getJid());
		packet.setTs(System.currentTimeMillis());
		server.sendTo(packet.getTo(), packet);
	}

	private void push(String account, RosterItem item) {
		RosterPacket push = new RosterPacket();
		push.setTo(ImServer.jid(account));
		push.setItem(item);
		server.send(account, push);
	}

	private Map<String, RosterItem> roster(String account) {
		Map<String, RosterItem> roster = rosters.get(account);
		if (roster == null) {
			roster = new LinkedHashMap<String, RosterItem>();
			rosters.put(account, roster);
		}
		return roster;
	}

	/**
	 * @return the account's item for the contact, made with subscription "none" when missing
	 */
	private RosterItem item(String account, String contact) {
		RosterItem item = roster(account).get(contact);
		if (item == null) {
			item = new RosterItem();
			item.setJid(ImServer.jid(contact));
			item.setName(ImServer.userId(contact));
			item.setSubscription(NONE);
			roster(account).put(contact, item);
		}
		return item;
	}

	private static RosterItem removedItem(String contact) {
		RosterItem item = new RosterItem();
		item.setJid(ImServer.jid(contact));
		item.setSubscription(REMOVE);
		return item;
	}
}
