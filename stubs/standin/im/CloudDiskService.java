/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentRequestPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.DirectoryOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The cloud disk: a public disk for each app and company (owner "app.etp", changed only by its
 * managers), one for each group (owner the group's address) and one for each user (owner ""). A
 * disk is a tree of folders under "root" holding files of the file service; every change stamps
 * the folders it touches with a new time (ts).
 * <ul>
 * <li>AttachmentRequestPacket: the sub-folders, then the files of folder dirId, from start on, at
 * most size, always the complete listing (code 200), with the folder's ts and, for the public
 * disk, admin 1 for a manager and 0 for others.</li>
 * <li>DirectoryOperationPacket: create folder name in newDirId; rename dirId to name; move dirId
 * into newDirId; delete dirId with all it holds.</li>
 * <li>AttachmentOperationPacket: create puts file attachId into folder newDirId under the name it
 * was uploaded with; rename, move (into newDirId) and delete the file attachId of folder dirId.</li>
 * <li>AttachmentSearchPacket: the files of the disk whose name holds the keyword, ignoring case;
 * no list when none does.</li>
 * </ul>
 * Operations are answered with an OperationResultPacket holding the folder or file and the new
 * ts. Errors: 403 for a change of the public disk by a user who does not manage it or a disk of
 * another company, 404 for an unknown folder or file, 4001 for a file that the target folder
 * already holds, 400 for a change of the root, a folder moved into itself or no operation.
 */
class CloudDiskService {

	private static final String ROOT = "root";

	private final FileService files;

	/** disks by key: pub:app.etp, group:team.app.etp or user:alice.app.etp */
	private final Map<String, Disk> disks = new HashMap<String, Disk>();

	/** managers of the public disks */
	private final Set<String> managers = new HashSet<String>();

	private long lastTs;

	CloudDiskService(ImServer server, FileService files) {
		this.files = files;
		server.handle(AttachmentRequestPacket.class, new PacketHandler<AttachmentRequestPacket>() {
			@Override
			public void handle(Session session, AttachmentRequestPacket packet) {
				list(session, packet);
			}
		});
		server.handle(DirectoryOperationPacket.class, new PacketHandler<DirectoryOperationPacket>() {
			@Override
			public void handle(Session session, DirectoryOperationPacket packet) {
				directory(session, packet);
			}
		});
		server.handle(AttachmentOperationPacket.class, new PacketHandler<AttachmentOperationPacket>() {
			@Override
			public void handle(Session session, AttachmentOperationPacket packet) {
				attachment(session, packet);
			}
		});
		server.handle(AttachmentSearchPacket.class, new PacketHandler<AttachmentSearchPacket>() {
			@Override
			public void handle(Session session, AttachmentSearchPacket packet) {
				search(session, packet);
			}
		});
	}

	synchronized void addManager(String account) {
		managers.add(account);
	}

	private synchronized void list(Session session, AttachmentRequestPacket packet) {
		String key = key(session, packet.getOwner());
		Folder folder = key == null ? null : disk(key).folders.get(packet.getDirId());
		if (folder == null) {
			session.send(ImServer.error(packet, key == null ? 403 : 404, "no such folder"));
			return;
		}
		Disk disk = disk(key);
		List<DirectoryItem> dirs = new ArrayList<DirectoryItem>();
		List<AttachmentItem> attachs = new ArrayList<AttachmentItem>();
		int index = 0;
		for (Folder child : disk.folders.values()) {
			if (folder.id.equals(child.parentId) && index++ >= packet.getStart() && dirs.size() < packet.getSize()) {
				dirs.add(child.item());
			}
		}
		for (AttachmentItem file : disk.files(folder.id).values()) {
			if (index++ >= packet.getStart() && dirs.size() + attachs.size() < packet.getSize()) {
				attachs.add(file);
			}
		}
		AttachmentResultPacket reply = new AttachmentResultPacket();
		reply.setId(packet.getId());
		reply.setTo(session.getJid());
		reply.setCode(200);
		reply.setDirId(folder.id);
		reply.setOwner(packet.getOwner() == null ? "" : packet.getOwner());
		reply.setAdmin(key.startsWith("pub:") ? Integer.valueOf(managers.contains(session.getAccount()) ? 1 : 0) : null);
		reply.setTs(folder.ts);
		reply.setDirs(dirs);
		reply.setAttachs(attachs);
		session.send(reply);
	}

	private synchronized void directory(Session session, DirectoryOperationPacket packet) {
		Disk disk = changeable(session, packet);
		if (disk == null) {
			return;
		}
		long ts = nextTs();
		Folder folder = disk.folders.get(packet.getOperation() == OperationPacket.Operation.create ? packet.getNewDirId() : packet.getDirId());
		Folder target = disk.folders.get(packet.getNewDirId());
		if (folder == null || packet.getOperation() == OperationPacket.Operation.move && target == null) {
			session.send(ImServer.error(packet, 404, "no such folder"));
			return;
		}
		if (packet.getOperation() != OperationPacket.Operation.create && ROOT.equals(folder.id)
				|| packet.getOperation() == OperationPacket.Operation.move && disk.within(target, folder)) {
			session.send(ImServer.error(packet, 400, "not allowed"));
			return;
		}
		switch (packet.getOperation()) {
			case create:
				folder.ts = ts;
				folder = new Folder(UUID.randomUUID().toString().replace("-", ""), packet.getName(), folder.id, ts);
				disk.folders.put(folder.id, folder);
				break;
			case rename:
				folder.name = packet.getName();
				folder.ts = ts;
				disk.folders.get(folder.parentId).ts = ts;
				break;
			case move:
				disk.folders.get(folder.parentId).ts = ts;
				folder.parentId = target.id;
				target.ts = ts;
				break;
			default:
				disk.folders.get(folder.parentId).ts = ts;
				for (Folder inside : new ArrayList<Folder>(disk.folders.values())) {
					if (disk.within(inside, folder)) {
						disk.folders.remove(inside.id);
						disk.files.remove(inside.id);
					}
				}
		}
		OperationResultPacket reply = reply(session, packet, ts);
		reply.setDirectory(folder.item());
		session.send(reply);
	}

	private synchronized void attachment(Session session, AttachmentOperationPacket packet) {
		Disk disk = changeable(session, packet);
		if (disk == null) {
			return;
		}
		long ts = nextTs();
		boolean create = packet.getOperation() == OperationPacket.Operation.create;
		Folder folder = disk.folders.get(create ? packet.getNewDirId() : packet.getDirId());
		Folder target = disk.folders.get(packet.getNewDirId());
		AttachmentItem file = create || folder == null ? null : disk.files(folder.id).get(packet.getAttachId());
		if (folder == null || (create ? files.getName(packet.getAttachId()) == null : file == null)
				|| packet.getOperation() == OperationPacket.Operation.move && target == null) {
			session.send(ImServer.error(packet, 404, "no such file or folder"));
			return;
		}
		Folder into = create ? folder : target;
		if (into != null && disk.files(into.id).containsKey(packet.getAttachId())) {
			session.send(ImServer.error(packet, 4001, "file exists"));
			return;
		}
		folder.ts = ts;
		switch (packet.getOperation()) {
			case create:
				file = new AttachmentItem();
				file.setAttachId(packet.getAttachId());
				file.setName(files.getName(packet.getAttachId()));
				file.setSize(files.getSize(packet.getAttachId()));
				file.setCreator(ImServer.userId(session.getAccount()));
				file.setCreationDate(new Date(ts));
				file.setDirectory(folder.id);
				disk.files(folder.id).put(file.getAttachId(), file);
				break;
			case rename:
				file.setName(packet.getName());
				break;
			case move:
				disk.files(folder.id).remove(file.getAttachId());
				file.setDirectory(target.id);
				disk.files(target.id).put(file.getAttachId(), file);
				target.ts = ts;
				break;
			default:
				disk.files(folder.id).remove(file.getAttachId());
		}
		OperationResultPacket reply = reply(session, packet, ts);
		reply.setAttach(file);
		session.send(reply);
	}

	private synchronized void search(Session session, AttachmentSearchPacket packet) {
		String key = key(session, packet.getOwner());
		if (key == null) {
			session.send(ImServer.error(packet, 403, "not allowed"));
			return;
		}
		String keyword = packet.getKeyword() == null ? "" : packet.getKeyword().toLowerCase(Locale.ROOT);
		List<AttachmentItem> found = new ArrayList<AttachmentItem>();
		for (Map<String, AttachmentItem> folder : disk(key).files.values()) {
			for (AttachmentItem file : folder.values()) {
				if (file.getName().toLowerCase(Locale.ROOT).contains(keyword)) {
					found.add(file);
				}
			}
		}
		AttachmentSearchResultPacket reply = new AttachmentSearchResultPacket();
		reply.setId(packet.getId());
		reply.setTo(session.getJid());
		reply.setAttachs(found.isEmpty() ? null : found);
		session.send(reply);
	}

	/**
	 * @return the disk the operation changes, or null when the sender may not change it (error
	 * 403 sent) or it names no operation (error 400 sent)
	 */
	private Disk changeable(Session session, OperationPacket packet) {
		String key = key(session, packet.getOwner());
		if (key == null || key.startsWith("pub:") && !managers.contains(session.getAccount())) {
			session.send(ImServer.error(packet, 403, "not allowed"));
			return null;
		}
		if (packet.getOperation() == null) {
			session.send(ImServer.error(packet, 400, "no operation"));
			return null;
		}
		return disk(key);
	}

	/**
	 * @return the key of the disk the owner names for the sender, null for another company's
	 */
	private static String key(Session session, String owner) {
		if (owner == null || owner.isEmpty()) {
			return "user:" + session.getAccount();
		} else if (owner.indexOf('@') > 0) {
			return "group:" + ImServer.account(owner);
		}
		return owner.equalsIgnoreCase(UserService.namespace(session.getAccount())) ? "pub:" + owner.toLowerCase(Locale.ROOT) : null;
	}

	private Disk disk(String key) {
		Disk disk = disks.get(key);
		if (disk == null) {
			disk = new Disk(nextTs());
			disks.put(key, disk);
		}
		return disk;
	}

	private long nextTs() {
		lastTs = Math.max(lastTs + 1, System.currentTimeMillis());
		return lastTs;
	}

	private static OperationResultPacket reply(Session session, JumpPacket request, long ts) {
		OperationResultPacket reply = new OperationResultPacket();
		reply.setId(request.getId());
		reply.setTo(session.getJid());
		reply.setTs(ts);
		return reply;
	}

	private static class Folder {

		final String id;

		String name;

		/** null for the root */
		String parentId;

		final long createDate;

		/** time of the last change of the folder or of what it holds */
		long ts;

		Folder(String id, String name, String parentId, long ts) {
			this.id = id;
			this.name = name;
			this.parentId = parentId;
			this.createDate = ts;
			this.ts = ts;
		}

		DirectoryItem item() {
			DirectoryItem item = new DirectoryItem();
			item.setDirId(id);
			item.setName(name);
			item.setCreateDate(createDate);
			return item;
		}
	}

	private static class Disk {

		/** folders by id, the root first */
		final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();

		/** files by folder id, then by attach id */
		final Map<String, Map<String, AttachmentItem>> files = new HashMap<String, Map<String, AttachmentItem>>();

		Disk(long ts) {
			folders.put(ROOT, new Folder(ROOT, ROOT, null, ts));
		}

		Map<String, AttachmentItem> files(String folderId) {
			Map<String, AttachmentItem> map = files.get(folderId);
			if (map == null) {
				map = new LinkedHashMap<String, AttachmentItem>();
				files.put(folderId, map);
			}
			return map;
		}

		/**
		 * @return true when the folder is the other one or lies somewhere below it
		 */
		boolean within(Folder folder, Folder other) {
			for (Folder at = folder; at != null; at = at.parentId == null ? null : folders.get(at.parentId)) {
				if (at == other) {
					return true;
				}
			}
			return false;
		}
	}
}
