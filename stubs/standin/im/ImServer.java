/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.galnovex.uap.sns.protocol.packet.IQ.IQResultPacket;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.StreamEndPacket;
import com.galnovex.uap.sns.protocol.packet.auth.AuthPacket;
import com.galnovex.uap.sns.protocol.packet.error.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.error.StreamErrorPacket;
import com.galnovex.uap.sns.protocol.packet.ping.PingPacket;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import standin.TokenStore;

/**
 * A small IM server on 127.0.0.1: the JUMP service on a TCP port (login, keep-alive, roster and
 * presence, cards and search, message routing, chat groups, calls, public accounts, the
 * organisation tree, the cloud disk) and on an HTTP port the file service, the message-version (offline message) service, the
 * modify-password servlet and the telephone conference service. All state is kept in memory.
 * <p>
 * The SDK finds it through its preferences: IM_SERVER = 127.0.0.1, IM_SERVER_PORT =
 * {@link #getTcpPort()}, IM_SERVER_NAME = {@link #SERVICE_NAME}, and the URLs
 * http://127.0.0.1:{@link #getHttpPort()} followed by {@link #FILE_PATH} (FILE_SERVER),
 * {@link #VERSION_PATH} (MESSAGE_VERSION_SERVER), {@link #USER_PATH} (MODIFY_PASSWORD_SERVLET) and
 * {@link #CONFERENCE_PATH} (CONFERENCE_SERVICE).
 * <p>
 * Users are named by their login account (e.g. alice.app.etp); a login is checked against the
 * token the TokenStore issued for the user id before the first '.' (alice).
 */
public class ImServer {

	/** domain of the addresses: alice.app.etp@127.0.0.1/android-v2.1 */
	public static final String SERVICE_NAME = "127.0.0.1";

	public static final String FILE_PATH = "/sysadmin/rest/resource";

	public static final String VERSION_PATH = "/sysadmin/rest/version";

	public static final String USER_PATH = "/sysadmin/rest/user";

	public static final String CONFERENCE_PATH = "/httpIntf/startConference.do";

	private final TokenStore tokens;

	private final Map<Class<?>, PacketHandler<?>> handlers = new ConcurrentHashMap<Class<?>, PacketHandler<?>>();

	private final Map<String, HttpHandler> httpHandlers = new LinkedHashMap<String, HttpHandler>();

	/** logged-in sessions by account */
	private final Map<String, List<Session>> sessions = new ConcurrentHashMap<String, List<Session>>();

	private final List<Session> connections = new CopyOnWriteArrayList<Session>();

	private final UserService users;

	private final RosterService roster;

	private final PubAccountService pubAccounts;

	private final OrgService organization;

	private final CloudDiskService cloudDisk;

	private final ConferenceService conference;

	private ServerSocket serverSocket;

	private HttpServer httpServer;

	private ExecutorService httpExecutor;

	private volatile boolean answeringPings = true;

	public ImServer(TokenStore tokens) {
		this.tokens = tokens;
		handle(AuthPacket.class, new PacketHandler<AuthPacket>() {
			@Override
			public void handle(Session session, AuthPacket packet) {
				auth(session, packet);
			}
		});
		handle(PingPacket.class, new PacketHandler<PingPacket>() {
			@Override
			public void handle(Session session, PingPacket packet) {
				if (answeringPings) {
					session.send(result(packet, session));
				}
			}
		});
		handle(StreamEndPacket.class, new PacketHandler<StreamEndPacket>() {
			@Override
			public void handle(Session session, StreamEndPacket packet) {
				session.close();
			}
		});
		users = new UserService(this);
		roster = new RosterService(this);
		MessageService messages = new MessageService(this);
		FileService files = new FileService(this);
		pubAccounts = new PubAccountService(this, messages);
		organization = new OrgService(this);
		cloudDisk = new CloudDiskService(this, files);
		conference = new ConferenceService(this);
		new ChatGroupService(this, messages);
		new CallService(this);
	}

	/**
	 * Opens the JUMP and HTTP ports on 127.0.0.1; 0 takes a free port.
	 */
	public synchronized void start(int tcpPort, int httpPort) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		serverSocket = new ServerSocket(tcpPort, 50, loopback);
		httpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		for (Map.Entry<String, HttpHandler> entry : httpHandlers.entrySet()) {
			httpServer.createContext(entry.getKey(), entry.getValue());
		}
		httpExecutor = Executors.newCachedThreadPool(daemonThreads("IM stand-in HTTP"));
		httpServer.setExecutor(httpExecutor);
		httpServer.start();
		final ServerSocket listening = serverSocket;
		daemonThreads("IM stand-in accept").newThread(new Runnable() {
			@Override
			public void run() {
				accept(listening);
			}
		}).start();
	}

	public int getTcpPort() {
		return serverSocket.getLocalPort();
	}

	public int getHttpPort() {
		return httpServer.getAddress().getPort();
	}

	/**
	 * Closes both ports and every connection.
	 */
	public synchronized void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// Already closed.
		}
		httpServer.stop(0);
		httpExecutor.shutdownNow();
		for (Session session : connections) {
			session.close();
		}
	}

	/**
	 * Closes the connections of the account without ending their streams, as a lost network
	 * does; the client notices the closed socket.
	 */
	public void dropConnection(String account) {
		for (Session session : sessions(account.toLowerCase(Locale.ROOT))) {
			session.close();
		}
	}

	/**
	 * Leaves the pings from now on unanswered, as over a half-open connection: the client's socket
	 * stays connected, but nothing comes back.
	 */
	public void stopAnsweringPings() {
		answeringPings = false;
	}

	/**
	 * Makes a user known with a card, so that it can be found and its card loaded before it
	 * logged in.
	 */
	public void addUser(String account, String nickname) {
		users.addUser(account.toLowerCase(Locale.ROOT), nickname);
	}

	/**
	 * Makes the two accounts contacts of each other, as after an accepted invitation.
	 */
	public void addFriends(String account, String otherAccount) {
		roster.addFriends(account.toLowerCase(Locale.ROOT), otherAccount.toLowerCase(Locale.ROOT));
	}

	/**
	 * @return the groups the account keeps the contact in, null while none were set
	 */
	public List<String> getGroups(String account, String contact) {
		return roster.groups(account.toLowerCase(Locale.ROOT), contact.toLowerCase(Locale.ROOT));
	}

	/**
	 * @return the password last set through the modify-password servlet, or null
	 */
	public String getPassword(String account) {
		return users.getPassword(account.toLowerCase(Locale.ROOT));
	}

	/**
	 * Makes a public account known, so that it can be found and followed.
	 */
	public void addPubAccount(String account, String name) {
		pubAccounts.addPubAccount(account.toLowerCase(Locale.ROOT), name);
	}

	/**
	 * Sends a message of the public account to each of its followers, kept for those offline.
	 *
	 * @param contentType e.g. 16 (one article) or 32 (several articles)
	 */
	public void postPubAccountMessage(String account, int contentType, String content) {
		pubAccounts.post(account.toLowerCase(Locale.ROOT), contentType, content);
	}

	/**
	 * Adds a department to the organisation tree; the root has id "1" and no parent.
	 */
	public void addDepartment(String id, String parentId, String name) {
		organization.addDepartment(id, parentId, name);
	}

	/**
	 * Places a user in a department of the organisation tree.
	 */
	public void addOrgUser(String departmentId, String account, String name) {
		organization.addUser(departmentId, account.toLowerCase(Locale.ROOT), name);
	}

	/**
	 * Lets the account manage the public cloud disk of its app and company.
	 */
	public void addCloudDiskManager(String account) {
		cloudDisk.addManager(account.toLowerCase(Locale.ROOT));
	}

	/**
	 * Makes an app known to the conference service with the key its requests are signed with.
	 */
	public void addConferenceApp(String appIdentify, String key) {
		conference.addApp(appIdentify, key);
	}

	/**
	 * @return the parameters of each conference the service started, oldest first
	 */
	public List<Map<String, String>> getConferenceCalls() {
		return conference.getCalls();
	}

	/**
	 * Registers the handler for the packets of this class.
	 */
	<P extends JumpPacket> void handle(Class<P> packetClass, PacketHandler<P> handler) {
		handlers.put(packetClass, handler);
	}

	/**
	 * @return the handler registered for the packets of this class, or null
	 */
	@SuppressWarnings("unchecked")
	<P extends JumpPacket> PacketHandler<P> handler(Class<P> packetClass) {
		return (PacketHandler<P>) handlers.get(packetClass);
	}

	/**
	 * Registers an HTTP handler for the path and everything below it; registered before start.
	 */
	void http(String path, HttpHandler handler) {
		httpHandlers.put(path, handler);
	}

	/**
	 * @return the logged-in sessions of the account, none when it is offline
	 */
	List<Session> sessions(String account) {
		List<Session> list = sessions.get(account);
		return list == null ? Collections.<Session>emptyList() : list;
	}

	/**
	 * Sends the packet to every session of the account.
	 *
	 * @return false when the account has no session
	 */
	boolean send(String account, JumpPacket packet) {
		List<Session> list = sessions(account);
		for (Session session : list) {
			session.send(packet);
		}
		return !list.isEmpty();
	}

	/**
	 * Sends the packet to the session the address names with its resource, or to every session
	 * of the account when the address has none or names no open session.
	 *
	 * @return false when the account has no session
	 */
	boolean sendTo(String address, JumpPacket packet) {
		String resource = resource(address);
		for (Session session : sessions(account(address))) {
			if (session.getResource().equals(resource)) {
				session.send(packet);
				return true;
			}
		}
		return send(account(address), packet);
	}

	/**
	 * @return true when the token is the one issued for the user id of the account or address
	 */
	boolean checkToken(String account, String token) {
		return account != null && tokens.check(userId(account(account)), token);
	}

	RosterService getRoster() {
		return roster;
	}

	@SuppressWarnings("unchecked")
	void dispatch(Session session, JumpPacket packet) {
		if (session.getAccount() == null && !(packet instanceof AuthPacket) && !(packet instanceof PingPacket)
				&& !(packet instanceof StreamEndPacket)) {
			session.send(error(packet, 4010, "not authorized"));
			return;
		}
		PacketHandler<JumpPacket> handler = (PacketHandler<JumpPacket>) handlers.get(packet.getClass());
		if (handler == null) {
			session.send(error(packet, 501, "not supported"));
			return;
		}
		try {
			handler.handle(session, packet);
		} catch (RuntimeException e) {
			e.printStackTrace();
			session.send(error(packet, 500, String.valueOf(e)));
		}
	}

	void closed(Session session) {
		connections.remove(session);
		if (session.getAccount() != null) {
			List<Session> list = sessions.get(session.getAccount());
			if (list != null && list.remove(session)) {
				roster.unavailable(session);
			}
		}
	}

	/**
	 * A wrong token gets error 4010. A second login of the same account and resource ends the
	 * first one with a "conflict" stream error.
	 */
	private void auth(Session session, AuthPacket packet) {
		String account = packet.getUsername() == null ? null : packet.getUsername().toLowerCase(Locale.ROOT);
		if (session.getAccount() != null || !checkToken(account, packet.getToken())) {
			session.send(error(packet, 4010, "not authorized"));
			return;
		}
		String resource = packet.getResource() == null || packet.getResource().isEmpty() ? "default" : packet.getResource();
		for (Session old : new ArrayList<Session>(sessions(account))) {
			if (old.getResource().equals(resource)) {
				StreamErrorPacket conflict = new StreamErrorPacket();
				conflict.setText("conflict");
				old.send(conflict);
				old.close();
			}
		}
		session.login(account, resource);
		users.ensureUser(account);
		List<Session> list = sessions.get(account);
		if (list == null) {
			list = new CopyOnWriteArrayList<Session>();
			sessions.put(account, list);
		}
		list.add(session);
		session.send(result(packet, session));
	}

	private void accept(ServerSocket listening) {
		ThreadFactory readers = daemonThreads("IM stand-in session");
		while (!listening.isClosed()) {
			try {
				Socket socket = listening.accept();
				Session session = new Session(this, socket);
				connections.add(session);
				readers.newThread(session).start();
			} catch (IOException e) {
				// Closed by stop().
			}
		}
	}

	/**
	 * @return an empty result answering the request, addressed to the session
	 */
	static IQResultPacket result(JumpPacket request, Session session) {
		IQResultPacket result = new IQResultPacket();
		result.setId(request.getId());
		result.setFrom(SERVICE_NAME);
		result.setTo(session.getAccount() == null ? null : session.getJid());
		return result;
	}

	static ErrorPacket error(JumpPacket request, int code, String text) {
		ErrorPacket error = new ErrorPacket();
		error.setId(request.getId());
		error.setCode(code);
		error.setText(text);
		return error;
	}

	/**
	 * @return the account an address names: alice.app.etp@127.0.0.1/web gives alice.app.etp
	 */
	static String account(String address) {
		if (address == null) {
			return "";
		}
		int end = address.indexOf('@');
		if (end < 0) {
			end = address.indexOf('/');
		}
		return (end < 0 ? address : address.substring(0, end)).toLowerCase(Locale.ROOT);
	}

	/**
	 * @return the resource of an address, "" when it has none
	 */
	static String resource(String address) {
		int slash = address == null ? -1 : address.indexOf('/');
		return slash < 0 ? "" : address.substring(slash + 1);
	}

	/**
	 * @return the user id of an account: alice.app.etp gives alice
	 */
	static String userId(String account) {
		int dot = account.indexOf('.');
		return dot < 0 ? account : account.substring(0, dot);
	}

	/**
	 * @return the address of an account without resource
	 */
	static String jid(String account) {
		return account + "@" + SERVICE_NAME;
	}

	private static ThreadFactory daemonThreads(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, name);
				thread.setDaemon(true);
				return thread;
			}
		};
	}
}
