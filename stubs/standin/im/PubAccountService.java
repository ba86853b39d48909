/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.PubaccountItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.PubaccountItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.PubaccountSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.PubaccountSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.PubAccountMessagePacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Public accounts, addressed as news.app.etp@{@link #DOMAIN}. The search finds the accounts of
 * the sender's app and company whose id or name holds the keyword, ignoring case. Presences to
 * the domain follow and leave an account: subscribe makes the sender a follower and pushes the
 * list of the accounts it follows to its sessions (also the answer to the list request);
 * unsubscribe is answered with an unsubscribed presence of the same id, or one of type error when
 * the sender does not follow the account. Other presences go to the roster service.
 */
class PubAccountService {

	static final String DOMAIN = "pubaccount." + ImServer.SERVICE_NAME;

	private final ImServer server;

	private final MessageService messages;

	/** accounts by account name (news.app.etp) */
	private final Map<String, PubaccountItem> accounts = new LinkedHashMap<String, PubaccountItem>();

	/** followed accounts by follower */
	private final Map<String, Set<String>> followed = new LinkedHashMap<String, Set<String>>();

	PubAccountService(ImServer server, MessageService messages) {
		this.server = server;
		this.messages = messages;
		server.handle(PubaccountItemsRequestPacket.class, new PacketHandler<PubaccountItemsRequestPacket>() {
			@Override
			public void handle(Session session, PubaccountItemsRequestPacket packet) {
				session.send(list(session.getAccount(), packet.getId()));
			}
		});
		server.handle(PubaccountSearchRequestPacket.class, new PacketHandler<PubaccountSearchRequestPacket>() {
			@Override
			public void handle(Session session, PubaccountSearchRequestPacket packet) {
				search(session, packet);
			}
		});
		final PacketHandler<PresencePacket> others = server.handler(PresencePacket.class);
		server.handle(PresencePacket.class, new PacketHandler<PresencePacket>() {
			@Override
			public void handle(Session session, PresencePacket packet) {
				String to = packet.getTo() == null ? "" : packet.getTo().toLowerCase(Locale.ROOT);
				if (to.endsWith("@" + DOMAIN) || to.contains("@" + DOMAIN + "/")) {
					presence(session, packet);
				} else {
					others.handle(session, packet);
				}
			}
		});
	}

	synchronized void addPubAccount(String account, String name) {
		PubaccountItem item = new PubaccountItem();
		item.setJid(account + "@" + DOMAIN);
		item.setName(name);
		accounts.put(account, item);
	}

	/**
	 * Sends the message from the account to each follower; what finds no session is kept.
	 */
	void post(String account, int contentType, String content) {
		List<String> followers = new ArrayList<String>();
		synchronized (this) {
			for (Map.Entry<String, Set<String>> entry : followed.entrySet()) {
				if (entry.getValue().contains(account)) {
					followers.add(entry.getKey());
				}
			}
		}
		for (String follower : followers) {
			PubAccountMessagePacket message = new PubAccountMessagePacket(null, account + "@" + DOMAIN, ImServer.jid(follower),
					AbstractMessagePacket.ContentType.valueOf(contentType), content, false, System.currentTimeMillis());
			messages.deliver(message.getTo(), message);
		}
	}

	private synchronized void presence(Session session, PresencePacket packet) {
		String account = ImServer.account(packet.getTo());
		Set<String> follows = follows(session.getAccount());
		if (packet.getType() == PresencePacket.Type.subscribe) {
			if (accounts.containsKey(account)) {
				follows.add(account);
				server.send(session.getAccount(), list(session.getAccount(), null));
			} else {
				session.send(ImServer.error(packet, 404, "no such public account"));
			}
		} else if (packet.getType() == PresencePacket.Type.unsubscribe) {
			PresencePacket reply = new PresencePacket();
			reply.setId(packet.getId());
			reply.setFrom(account + "@" + DOMAIN);
			reply.setTo(session.getJid());
			reply.setType(follows.remove(account) ? PresencePacket.Type.unsubscribed : PresencePacket.Type.error);
			session.send(reply);
		}
	}

	private synchronized void search(Session session, PubaccountSearchRequestPacket packet) {
		String keyword = packet.getKeyword() == null ? "" : packet.getKeyword().toLowerCase(Locale.ROOT);
		String namespace = UserService.namespace(session.getAccount());
		List<PubaccountItem> items = new ArrayList<PubaccountItem>();
		for (Map.Entry<String, PubaccountItem> entry : accounts.entrySet()) {
			String name = entry.getValue().getName() == null ? "" : entry.getValue().getName().toLowerCase(Locale.ROOT);
			if (namespace.equals(UserService.namespace(entry.getKey()))
					&& (ImServer.userId(entry.getKey()).contains(keyword) || name.contains(keyword))) {
				items.add(entry.getValue());
			}
		}
		PubaccountSearchResultPacket reply = new PubaccountSearchResultPacket();
		reply.setId(packet.getId());
		reply.setTo(session.getJid());
		reply.setItems(items);
		session.send(reply);
	}

	/**
	 * @return the accounts the user follows, with the id of the request it answers or none
	 */
	private synchronized PubaccountItemsResultPacket list(String user, String id) {
		List<PubaccountItem> items = new ArrayList<PubaccountItem>();
		for (String account : follows(user)) {
			items.add(accounts.get(account));
		}
		PubaccountItemsResultPacket result = new PubaccountItemsResultPacket();
		result.setId(id);
		result.setTo(ImServer.jid(user));
		result.setItems(items);
		return result;
	}

	private Set<String> follows(String user) {
		Set<String> follows = followed.get(user);
		if (follows == null) {
			follows = new LinkedHashSet<String>();
			followed.put(user, follows);
		}
		return follows;
	}
}
