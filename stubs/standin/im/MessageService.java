/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.uap.sns.protocol.packet.Header;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageNotifyPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Chat messages and their receipts. A message is stamped with its sender and time, confirmed to
 * the sender with an arrival receipt when it asks for receipts, and passed to the sessions of the
 * receiver. What finds no session (messages and receipts) is kept for the message-version service:
 * <p>
 * GET {@link ImServer#VERSION_PATH}/{etpKey}/{appKey}/{userId}?version=V&amp;token=T answers with
 * the kept packets newer than version V, oldest first, at most {@link #PAGE_SIZE}, as the JSON
 * packet list {version, count, size, start, packets: [{opcode: Base64, body: JSON}]}: version is
 * that of the last packet given (V when none), count the number of packets newer than V, size the
 * number given and start 0. Asking with version V drops the packets up to V. When more packets
 * wait than one page holds, the user's sessions get a MessageNotifyPacket to ask again.
 */
class MessageService {

	static final int PAGE_SIZE = 50;

	private final ImServer server;

	/** packets kept for offline users, by account, oldest first */
	private final Map<String, List<Kept>> kept = new HashMap<String, List<Kept>>();

	private long lastVersion;

	MessageService(ImServer server) {
		this.server = server;
		server.handle(MessagePacket.class, new PacketHandler<MessagePacket>() {
			@Override
			public void handle(Session session, MessagePacket packet) {
				message(session, packet);
			}
		});
		server.handle(MessageReceiptsPacket.class, new PacketHandler<MessageReceiptsPacket>() {
			@Override
			public void handle(Session session, MessageReceiptsPacket packet) {
				packet.setFrom(session.getJid());
				deliver(packet.getTo(), packet);
			}
		});
		server.http(ImServer.VERSION_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				pull(exchange);
			}
		});
	}

	private void message(Session session, MessagePacket packet) {
		packet.setFrom(session.getJid());
		if (packet.getDateline() == null) {
			packet.setDateline(System.currentTimeMillis());
		}
		if (packet.isReceipts() && packet.getId() != null) {
			MessageReceiptsPacket arrival = new MessageReceiptsPacket(packet.getId(), ImServer.jid(ImServer.account(packet.getTo())),
					session.getJid(), MessageReceiptsPacket.STATE_ARRIVAL);
			arrival.setDateline(packet.getDateline());
			session.send(arrival);
		}
		deliver(packet.getTo(), packet);
	}

	/**
	 * Passes the packet to the receiver's sessions, or keeps it when there is none.
	 */
	void deliver(String to, JumpPacket packet) {
		if (!server.sendTo(to, packet)) {
			synchronized (this) {
				// Versions follow the clock, so they keep growing across restarts of the server.
				lastVersion = Math.max(lastVersion + 1, System.currentTimeMillis());
				List<Kept> list = kept.get(ImServer.account(to));
				if (list == null) {
					list = new ArrayList<Kept>();
					kept.put(ImServer.account(to), list);
				}
				list.add(new Kept(lastVersion, packet));
			}
		}
	}

	private void pull(HttpExchange exchange) throws IOException {
		String[] path = Http.segments(exchange);
		Map<String, String> query = Http.query(exchange);
		if (path.length != 3) {
			Http.sendText(exchange, 404, "{}");
			return;
		}
		String account = (path[2] + "." + path[1] + "." + path[0]).toLowerCase(Locale.ROOT);
		if (!server.checkToken(account, query.get("token"))) {
			Http.sendText(exchange, 401, "{}");
			return;
		}
		long version;
		try {
			version = Long.parseLong(query.get("version"));
		} catch (NumberFormatException e) {
			version = -1;
		}
		JSONObject page = new JSONObject();
		JSONArray packets = new JSONArray();
		long pageVersion = version;
		int count;
		synchronized (this) {
			List<Kept> list = kept.get(account);
			if (list == null) {
				list = new ArrayList<Kept>();
			}
			for (Iterator<Kept> it = list.iterator(); it.hasNext(); ) {
				if (it.next().version <= version) {
					it.remove();
				}
			}
			count = list.size();
			for (Kept packet : list.subList(0, Math.min(PAGE_SIZE, count))) {
				byte[] frame = ParserFactory.getDefaultEncoder().encode(packet.packet);
				JSONObject entity = new JSONObject();
				entity.put("opcode", Base64.getEncoder().encodeToString(Header.getOpcodeFromPacket(frame).bytes()));
				entity.put("body", new String(Header.getBodyBytes(frame), StandardCharsets.UTF_8));
				packets.add(entity);
				pageVersion = packet.version;
			}
		}
		page.put("version", String.valueOf(pageVersion));
		page.put("count", count);
		page.put("size", packets.size());
		page.put("start", 0);
		page.put("packets", packets);
		Http.sendText(exchange, 200, page.toJSONString());
		if (count > packets.size()) {
			server.send(account, new MessageNotifyPacket());
		}
	}

	private static class Kept {

		final long version;

		final JumpPacket packet;

		Kept(long version, JumpPacket packet) {
			this.version = version;
			this.packet = packet;
		}
	}
}
