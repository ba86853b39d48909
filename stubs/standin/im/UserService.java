/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.UserSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.RosterVCardsPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardPacket;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Users: their cards (get, set, the cards of all contacts), the user search and the
 * modify-password servlet.
 * <p>
 * PUT {@link ImServer#USER_PATH}/{etpKey}/{appKey}/{userId}/password with the form fields token and
 * password: 200 when changed, 400 for an empty password, 401 for a wrong token.
 */
class UserService {

	private final ImServer server;

	/** cards by account */
	private final Map<String, VCardEntity> cards = new LinkedHashMap<String, VCardEntity>();

	private final Map<String, String> passwords = new HashMap<String, String>();

	UserService(ImServer server) {
		this.server = server;
		server.handle(VCardPacket.class, new PacketHandler<VCardPacket>() {
			@Override
			public void handle(Session session, VCardPacket packet) {
				vcard(session, packet);
			}
		});
		server.handle(UserSearchRequestPacket.class, new PacketHandler<UserSearchRequestPacket>() {
			@Override
			public void handle(Session session, UserSearchRequestPacket packet) {
				search(session, packet);
			}
		});
		server.http(ImServer.USER_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				modifyPassword(exchange);
			}
		});
	}

	synchronized void addUser(String account, String nickname) {
		ensureUser(account).setNickname(nickname);
	}

	/**
	 * @return the card of the account, made with only the user name when it had none
	 */
	synchronized VCardEntity ensureUser(String account) {
		VCardEntity card = cards.get(account);
		if (card == null) {
			card = new VCardEntity();
			card.setJid(ImServer.jid(account));
			card.setUsername(ImServer.userId(account));
			cards.put(account, card);
		}
		return card;
	}

	synchronized String getPassword(String account) {
		return passwords.get(account);
	}

	/**
	 * get answers with the card of the addressed user (error 404 for an unknown one) and the
	 * fields it shows; set stores the card of the sender; roster answers with the cards of the
	 * sender's contacts.
	 */
	private synchronized void vcard(Session session, VCardPacket packet) {
		if (packet.getType() == VCardPacket.Type.set) {
			VCardEntity card = packet.getVcard() == null ? new VCardEntity() : packet.getVcard();
			card.setJid(ImServer.jid(session.getAccount()));
			card.setUsername(ImServer.userId(session.getAccount()));
			cards.put(session.getAccount(), card);
			session.send(ImServer.result(packet, session));
		} else if (packet.getType() == VCardPacket.Type.roster) {
			RosterVCardsPacket reply = new RosterVCardsPacket();
			reply.setId(packet.getId());
			reply.setTo(session.getJid());
			List<VCardEntity> vcards = new ArrayList<VCardEntity>();
			for (String contact : server.getRoster().friends(session.getAccount())) {
				if (cards.containsKey(contact)) {
					vcards.add(cards.get(contact));
				}
			}
			reply.setVcards(vcards);
			session.send(reply);
		} else {
			String account = packet.getTo() == null ? session.getAccount() : ImServer.account(packet.getTo());
			VCardEntity card = cards.get(account);
			if (card == null) {
				session.send(ImServer.error(packet, 404, "no such user"));
				return;
			}
			VCardPacket reply = new VCardPacket(card);
			reply.setId(packet.getId());
			reply.setFrom(ImServer.jid(account));
			reply.setTo(session.getJid());
			List<String> fields = new ArrayList<String>();
			for (VCardPacket.VCardFields field : VCardPacket.VCardFields.values()) {
				fields.add(field.name());
			}
			reply.setEnableFields(fields);
			session.send(reply);
		}
	}

	/**
	 * Finds the users of the sender's app and company whose user name or nickname holds the
	 * keyword, ignoring case.
	 */
	private synchronized void search(Session session, UserSearchRequestPacket packet) {
		String keyword = packet.getKeyword() == null ? "" : packet.getKeyword().toLowerCase(Locale.ROOT);
		String namespace = namespace(session.getAccount());
		List<UserItem> items = new ArrayList<UserItem>();
		for (Map.Entry<String, VCardEntity> entry : cards.entrySet()) {
			VCardEntity card = entry.getValue();
			String nickname = card.getNickname() == null ? "" : card.getNickname().toLowerCase(Locale.ROOT);
			if (namespace.equals(namespace(entry.getKey()))
					&& (card.getUsername().toLowerCase(Locale.ROOT).contains(keyword) || nickname.contains(keyword))) {
				UserItem item = new UserItem();
				item.setJid(card.getJid());
				item.setName(card.getNickname());
				item.setPhoto(card.getPhoto());
				item.setEmail(card.getEmail());
				items.add(item);
			}
		}
		UserSearchResultPacket reply = new UserSearchResultPacket();
		reply.setId(packet.getId());
		reply.setTo(session.getJid());
		reply.setItems(items);
		session.send(reply);
	}

	private void modifyPassword(HttpExchange exchange) throws IOException {
		String[] path = Http.segments(exchange);
		if (!"PUT".equals(exchange.getRequestMethod()) || path.length != 4 || !"password".equals(path[3])) {
			Http.sendText(exchange, 404, "{}");
			return;
		}
		Map<String, String> form = Http.form(new String(Http.body(exchange), StandardCharsets.UTF_8));
		String account = (path[2] + "." + path[1] + "." + path[0]).toLowerCase(Locale.ROOT);
		String password = form.get("password");
		if (!server.checkToken(account, form.get("token"))) {
			Http.sendText(exchange, 401, "{}");
		} else if (password == null || password.isEmpty()) {
			Http.sendText(exchange, 400, "{}");
		} else {
			synchronized (this) {
				passwords.put(account, password);
			}
			Http.sendText(exchange, 200, "{}");
		}
	}

	/**
	 * @return the app and company part of an account: alice.app.etp gives app.etp
	 */
	static String namespace(String account) {
		int dot = account.indexOf('.');
		return dot < 0 ? "" : account.substring(dot + 1);
	}
}
