/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.MUCItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.MUCMemberItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.MUCItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.MUCMemberItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.MUCSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.MUCSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.MUCIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCreatePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInfoModifyPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInviterPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCKickOutMemberPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCMemberExitPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresenceMUCPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Chat groups and their messages. A group is named like an account, g1.app.etp, with an id the
 * server gives (g1, g2, ...) and the app and etp keys of its creator; its address is
 * g1.app.etp@{@link #DOMAIN}. Its creator owns it; the owner passes to the next member when the
 * owner leaves, and a group without members is dropped.
 * <p>
 * Every change is told to the sessions of the members, the members it removed included, with a
 * MUCDetailInfoResultPacket (create, invite, exit, modify, join, kickmember) that names the group
 * (from), its name, the member who made the change (operator), the members it was made to
 * (operhand), the members after it and its time; the session that asked for the change gets it
 * as the reply to its request. A request that changes nothing is answered with an empty result.
 * <p>
 * Any user joins a group with a presence to its address (no type), and the group sync joins the
 * groups a client added to its list and leaves those it removed. Members invite others, leave,
 * list the members and send messages; only the owner renames the group and removes members.
 * Others get error 403; a group that does not exist gives error 404, as does leaving a group one
 * is not in. The search finds the groups whose name holds the keyword, in any case. A message to
 * the group is passed to every other member, stamped with the group address and the sender's
 * account as resource, without receipts, and kept for the message-version service for members
 * offline.
 */
class ChatGroupService {

	static final String DOMAIN = "conference." + ImServer.SERVICE_NAME;

	private final ImServer server;

	private final MessageService messages;

	/** groups by name, e.g. g1.app.etp */
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();

	private int lastId;

	ChatGroupService(ImServer server, MessageService messages) {
		this.server = server;
		this.messages = messages;
		server.handle(MUCCreatePacket.class, new PacketHandler<MUCCreatePacket>() {
			@Override
			public void handle(Session session, MUCCreatePacket packet) {
				create(session, packet);
			}
		});
		server.handle(MUCInviterPacket.class, new PacketHandler<MUCInviterPacket>() {
			@Override
			public void handle(Session session, MUCInviterPacket packet) {
				invite(session, packet);
			}
		});
		server.handle(MUCInfoModifyPacket.class, new PacketHandler<MUCInfoModifyPacket>() {
			@Override
			public void handle(Session session, MUCInfoModifyPacket packet) {
				rename(session, packet);
			}
		});
		server.handle(MUCKickOutMemberPacket.class, new PacketHandler<MUCKickOutMemberPacket>() {
			@Override
			public void handle(Session session, MUCKickOutMemberPacket packet) {
				kick(session, packet);
			}
		});
		server.handle(MUCMemberExitPacket.class, new PacketHandler<MUCMemberExitPacket>() {
			@Override
			public void handle(Session session, MUCMemberExitPacket packet) {
				exit(session, packet, packet.getTo());
			}
		});
		server.handle(PresenceMUCPacket.class, new PacketHandler<PresenceMUCPacket>() {
			@Override
			public void handle(Session session, PresenceMUCPacket packet) {
				if (packet.getType() == null) {
					join(session, packet, packet.getTo());
				}
			}
		});
		server.handle(MUCIncrementalSyncPacket.class, new PacketHandler<MUCIncrementalSyncPacket>() {
			@Override
			public void handle(Session session, MUCIncrementalSyncPacket packet) {
				sync(session, packet);
			}
		});
		server.handle(MUCItemsRequestPacket.class, new PacketHandler<MUCItemsRequestPacket>() {
			@Override
			public void handle(Session session, MUCItemsRequestPacket packet) {
				items(session, packet);
			}
		});
		server.handle(MUCMemberItemsRequestPacket.class, new PacketHandler<MUCMemberItemsRequestPacket>() {
			@Override
			public void handle(Session session, MUCMemberItemsRequestPacket packet) {
				members(session, packet);
			}
		});
		server.handle(MUCSearchRequestPacket.class, new PacketHandler<MUCSearchRequestPacket>() {
			@Override
			public void handle(Session session, MUCSearchRequestPacket packet) {
				search(session, packet);
			}
		});
		server.handle(MUCMessagePacket.class, new PacketHandler<MUCMessagePacket>() {
			@Override
			public void handle(Session session, MUCMessagePacket packet) {
				message(session, packet);
			}
		});
	}

	private synchronized void create(Session session, MUCCreatePacket packet) {
		String owner = session.getAccount();
		Group group = new Group(qualify("g" + ++lastId, owner), packet.getNaturalLanguageName(), owner);
		groups.put(group.name, group);
		group.members.add(owner);
		List<String> invitees = accounts(packet.getInvitees(), owner);
		group.members.addAll(invitees);
		announce(session, packet, group, MUCDetailInfoResultPacket.Type.create, invitees, group.members);
	}

	private synchronized void invite(Session session, MUCInviterPacket packet) {
		Group group = memberOf(session, packet, packet.getTo());
		if (group != null) {
			List<String> invitees = accounts(packet.getInvitees(), session.getAccount());
			invitees.removeAll(group.members);
			if (invitees.isEmpty()) {
				session.send(ImServer.result(packet, session));
				return;
			}
			group.members.addAll(invitees);
			announce(session, packet, group, MUCDetailInfoResultPacket.Type.invite, invitees, group.members);
		}
	}

	private synchronized void rename(Session session, MUCInfoModifyPacket packet) {
		Group group = ownedBy(session, packet, packet.getTo());
		if (group != null) {
			group.naturalName = packet.getNaturalLanguageName();
			announce(session, packet, group, MUCDetailInfoResultPacket.Type.modify, new ArrayList<String>(), group.members);
		}
	}

	private synchronized void kick(Session session, MUCKickOutMemberPacket packet) {
		Group group = ownedBy(session, packet, packet.getTo());
		if (group != null) {
			List<String> kicked = accounts(packet.getMembers(), session.getAccount());
			kicked.retainAll(group.members);
			kicked.remove(group.owner);
			if (kicked.isEmpty()) {
				session.send(ImServer.result(packet, session));
				return;
			}
			Set<String> told = new LinkedHashSet<String>(group.members);
			group.members.removeAll(kicked);
			announce(session, packet, group, MUCDetailInfoResultPacket.Type.kickmember, kicked, told);
		}
	}

	/**
	 * @param request the request to answer, or null for a group removed by a sync
	 */
	private synchronized void exit(Session session, JumpPacket request, String address) {
		Group group = groups.get(qualify(ImServer.account(address), session.getAccount()));
		String account = session.getAccount();
		if (group == null || !group.members.contains(account)) {
			if (request != null) {
				session.send(ImServer.error(request, 404, "not a member"));
			}
			return;
		}
		Set<String> told = new LinkedHashSet<String>(group.members);
		group.members.remove(account);
		if (group.members.isEmpty()) {
			groups.remove(group.name);
		} else if (account.equals(group.owner)) {
			group.owner = group.members.iterator().next();
		}
		List<String> left = new ArrayList<String>();
		left.add(account);
		announce(session, request, group, MUCDetailInfoResultPacket.Type.exit, left, told);
	}

	/**
	 * @param request the request to answer, or null for a group added by a sync
	 */
	private synchronized void join(Session session, JumpPacket request, String address) {
		Group group = groups.get(qualify(ImServer.account(address), session.getAccount()));
		String account = session.getAccount();
		if (group == null) {
			if (request != null) {
				session.send(ImServer.error(request, 404, "no such group"));
			}
		} else if (group.members.add(account)) {
			List<String> joined = new ArrayList<String>();
			joined.add(account);
			announce(session, null, group, MUCDetailInfoResultPacket.Type.join, joined, group.members);
		}
	}

	private synchronized void sync(Session session, MUCIncrementalSyncPacket packet) {
		for (MUCSyncItem item : packet.getItems()) {
			join(session, null, item.getId());
		}
		for (String removed : packet.getRemoves()) {
			exit(session, null, removed);
		}
	}

	private synchronized void items(Session session, MUCItemsRequestPacket packet) {
		List<MUCItem> items = new ArrayList<MUCItem>();
		for (Group group : groups.values()) {
			if (group.members.contains(session.getAccount())) {
				items.add(group.item());
			}
		}
		MUCItemsResultPacket reply = new MUCItemsResultPacket();
		reply.setId(packet.getId());
		reply.setTo(session.getJid());
		reply.setItems(items);
		session.send(reply);
	}

	private synchronized void members(Session session, MUCMemberItemsRequestPacket packet) {
		Group group = memberOf(session, packet, packet.getTo());
		if (group != null) {
			MUCMemberItemsResultPacket reply = new MUCMemberItemsResultPacket();
			reply.setId(packet.getId());
			reply.setFrom(group.jid());
			reply.setTo(session.getJid());
			reply.setItems(group.memberItems());
			session.send(reply);
		}
	}

	private synchronized void search(Session session, MUCSearchRequestPacket packet) {
		List<MUCItem> items = new ArrayList<MUCItem>();
		String keyword = packet.getKeyword() == null ? null : packet.getKeyword().toLowerCase(Locale.ROOT);
		for (Group group : groups.values()) {
			if (keyword != null && group.naturalName != null && group.naturalName.toLowerCase(Locale.ROOT).contains(keyword)) {
				items.add(group.item());
			}
		}
		MUCSearchResultPacket reply = new MUCSearchResultPacket();
		reply.setId(packet.getId());
		reply.setTo(session.getJid());
		reply.setItems(items);
		session.send(reply);
	}

	private synchronized void message(Session session, MUCMessagePacket packet) {
		Group group = memberOf(session, packet, packet.getTo());
		if (group != null) {
			packet.setFrom(group.jid() + "/" + session.getAccount());
			packet.setTo(group.jid());
			packet.setReceipts(false);
			if (packet.getDateline() == null) {
				packet.setDateline(System.currentTimeMillis());
			}
			for (String member : group.members) {
				if (!member.equals(session.getAccount())) {
					messages.deliver(ImServer.jid(member), packet);
				}
			}
		}
	}

	/**
	 * Tells the change the session's user made to the sessions of the accounts; the session gets
	 * the notice as the reply to the request, if any.
	 */
	private void announce(Session session, JumpPacket request, Group group, MUCDetailInfoResultPacket.Type type,
			List<String> operhand, Collection<String> accounts) {
		MUCDetailInfoResultPacket notice = new MUCDetailInfoResultPacket();
		String id = notice.getId();
		notice.setFrom(group.jid());
		notice.setType(type);
		notice.setNaturalLanguageName(group.naturalName);
		notice.setOperator(ImServer.jid(session.getAccount()));
		List<String> jids = new ArrayList<String>();
		for (String account : operhand) {
			jids.add(ImServer.jid(account));
		}
		notice.setOperhand(jids);
		notice.setMembers(group.memberItems());
		notice.setCreationdate(new Date());
		for (String account : accounts) {
			for (Session member : server.sessions(account)) {
				notice.setId(member == session && request != null ? request.getId() : id);
				notice.setTo(member.getJid());
				member.send(notice);
			}
		}
	}

	/**
	 * @return the group the address names when the session's user is a member, else null after
	 * answering with error 404 (no such group) or 403 (not a member)
	 */
	private Group memberOf(Session session, JumpPacket request, String address) {
		Group group = groups.get(qualify(ImServer.account(address), session.getAccount()));
		if (group == null) {
			session.send(ImServer.error(request, 404, "no such group"));
		} else if (!group.members.contains(session.getAccount())) {
			session.send(ImServer.error(request, 403, "not a member"));
			return null;
		}
		return group;
	}

	/**
	 * @return the group the address names when the session's user owns it, else null after
	 * answering with error 404 (no such group) or 403 (not the owner)
	 */
	private Group ownedBy(Session session, JumpPacket request, String address) {
		Group group = groups.get(qualify(ImServer.account(address), session.getAccount()));
		if (group == null) {
			session.send(ImServer.error(request, 404, "no such group"));
		} else if (!session.getAccount().equals(group.owner)) {
			session.send(ImServer.error(request, 403, "not the owner"));
			return null;
		}
		return group;
	}

	/**
	 * @return the accounts of the ids, other than the user's own, each once
	 */
	private static List<String> accounts(List<String> ids, String account) {
		Set<String> accounts = new LinkedHashSet<String>();
		if (ids != null) {
			for (String id : ids) {
				accounts.add(qualify(ImServer.account(id), account));
			}
		}
		accounts.remove(account);
		return new ArrayList<String>(accounts);
	}

	/**
	 * @return the name with the app and etp keys of the account added when it has none: g1 and
	 * alice.app.etp give g1.app.etp
	 */
	private static String qualify(String name, String account) {
		int dot = account.indexOf('.');
		return name.indexOf('.') >= 0 || dot < 0 ? name : name + account.substring(dot);
	}

	private static class Group {

		final String name;

		String naturalName;

		String owner;

		final Set<String> members = new LinkedHashSet<String>();

		Group(String name, String naturalName, String owner) {
			this.name = name;
			this.naturalName = naturalName;
			this.owner = owner;
		}

		String jid() {
			return name + "@" + DOMAIN;
		}

		MUCItem item() {
			MUCItem item = new MUCItem();
			item.setJid(jid());
			item.setName(naturalName);
			return item;
		}

		List<MucMemberItem> memberItems() {
			List<MucMemberItem> items = new ArrayList<MucMemberItem>();
			for (String member : members) {
				MucMemberItem item = new MucMemberItem();
				item.setJid(ImServer.jid(member));
				item.setAffiliation(member.equals(owner) ? MucMemberItem.Affiliation.owner : MucMemberItem.Affiliation.member);
				items.add(item);
			}
			return items;
		}
	}
}
