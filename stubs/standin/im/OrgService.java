/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsResultPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The organisation tree: departments, each with its parent (none for the root "1"), and the
 * users placed in them. A request for a department is answered with its id and name, its
 * sub-departments (leaf when they have none of their own) and its users; an unknown department
 * gets error 404.
 */
class OrgService {

	/** departments by id */
	private final Map<String, OrgItemEntity> departments = new LinkedHashMap<String, OrgItemEntity>();

	/** parent ids by department id */
	private final Map<String, String> parents = new LinkedHashMap<String, String>();

	/** users by department id */
	private final Map<String, List<UserItem>> users = new LinkedHashMap<String, List<UserItem>>();

	OrgService(ImServer server) {
		server.handle(OrgItemsRequestPacket.class, new PacketHandler<OrgItemsRequestPacket>() {
			@Override
			public void handle(Session session, OrgItemsRequestPacket packet) {
				items(session, packet);
			}
		});
	}

	synchronized void addDepartment(String id, String parentId, String name) {
		OrgItemEntity department = new OrgItemEntity();
		department.setId(id);
		department.setName(name);
		departments.put(id, department);
		parents.put(id, parentId);
		users.put(id, new ArrayList<UserItem>());
	}

	synchronized void addUser(String departmentId, String account, String name) {
		UserItem user = new UserItem();
		user.setJid(ImServer.jid(account));
		user.setName(name);
		users.get(departmentId).add(user);
	}

	private synchronized void items(Session session, OrgItemsRequestPacket packet) {
		OrgItemEntity parent = departments.get(packet.getPid());
		if (parent == null) {
			session.send(ImServer.error(packet, 404, "no such department"));
			return;
		}
		List<OrgItemEntity> children = new ArrayList<OrgItemEntity>();
		for (OrgItemEntity department : departments.values()) {
			if (parent.getId().equals(parents.get(department.getId()))) {
				department.setLeaf(!parents.containsValue(department.getId()));
				children.add(department);
			}
		}
		OrgItemsResultPacket reply = new OrgItemsResultPacket();
		reply.setId(packet.getId());
		reply.setTo(session.getJid());
		reply.setParentId(parent.getId());
		reply.setParentName(parent.getName());
		reply.setOrgItems(children);
		reply.setUserItems(users.get(parent.getId()));
		session.send(reply);
	}
}
