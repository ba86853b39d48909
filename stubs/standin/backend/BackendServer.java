/*
 * Stand-in for the app's backend server (the HTTP service that server/HttpHelper and
 * bq/util/ServerRequestUtil talk to): accounts, sessions, verification codes, user details,
 * avatars, organisations, invitations and feedback, all kept in memory. It listens on 127.0.0.1
 * only. Codes a real server would send by SMS or mail are written to the log instead.
 */
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import standin.TokenStore;

/**
 * The app's REST backend in memory. Start it with {@link #start(int)} and point the app's base URL
 * at {@code http://127.0.0.1:<port>}.
 */
public class BackendServer implements HttpHandler {

	/** Uid of the personal tenant every account starts in. */
	public static final String PERSONAL_TENANT = "000000000000000000000000000000000001";
	/** Invitation codes each account gets, issued on its first invitation request. */
	private static final int CODES_PER_ACCOUNT = 5;
	/** Text served at /version.txt. */
	public static final String VERSION = "1.0.0";

	static final String COOKIE_NAME = "BQC_TOKEN";
	static final int CODE_FREE = 0;
	static final int CODE_SENT = 1;
	static final int CODE_REGISTERED = 3;

	private static final Logger LOG = Logger.getLogger("standin.backend");

	private final TokenStore tokenStore;
	private final Random random = new SecureRandom();
	private HttpServer server;

	private final Map<String, Account> accountsByLogin = new HashMap<String, Account>();
	private final Map<String, Account> accountsByUid = new HashMap<String, Account>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Registration codes by phone number; a session remembers which number it asked for. */
	private final Map<String, String> registerCodes = new HashMap<String, String>();
	/** Password reset codes by account login name. */
	private final Map<String, String> resetCodes = new HashMap<String, String>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Map<String, Organization> organizations = new LinkedHashMap<String, Organization>();
	private final List<String> feedback = new ArrayList<String>();

	static class Account {
		String uid;
		String loginName;
		String password;
		String tenantUid = PERSONAL_TENANT;
		String firstName;
		String lastName;
		String nickName;
		Integer sex;
		String description;
		byte[] photo;
		long registerTime;
		List<InviteCode> codes;
	}

	static class Session {
		String token;
		/** Uid of the logged-in account, null for an anonymous session. */
		String accountUid;
		/** Phone number a registration code was requested for in this session. */
		String phone;
	}

	static class Organization {
		String uid;
		String name;
		String shortName;
		String address;
		Set<String> memberUids = new LinkedHashSet<String>();
	}

	static class InviteCode {
		String code;
		int status = CODE_FREE;
		String address;
		String orgUid;
		long sendTime;
		Long useTime;
	}

	public BackendServer(TokenStore tokenStore) {
		this.tokenStore = tokenStore;
	}

	/**
	 * Starts listening on 127.0.0.1.
	 * @param port the port, or 0 for a free one
	 */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Creates an account directly, as registration would (a phone number or an e-mail address as
	 * login name), in the personal tenant.
	 * @return the new account's uid
	 */
	public synchronized String addAccount(String loginName, String password) {
		if (accountsByLogin.containsKey(loginName)) {
			throw new IllegalArgumentException("account exists: " + loginName);
		}
		Account account = new Account();
		account.uid = newUid();
		account.loginName = loginName;
		account.password = password;
		account.registerTime = System.currentTimeMillis();
		accountsByLogin.put(loginName, account);
		accountsByUid.put(account.uid, account);
		// An address that was sent an invitation code now counts as registered, and joins the
		// organisation it was invited to.
		for (Account inviter : accountsByUid.values()) {
			if (inviter.codes == null) {
				continue;
			}
			for (InviteCode code : inviter.codes) {
				if (code.status == CODE_SENT && loginName.equals(code.address)) {
					code.status = CODE_REGISTERED;
					code.useTime = account.registerTime;
					Organization org = organizations.get(code.orgUid);
					if (org != null) {
						org.memberUids.add(account.uid);
					}
				}
			}
		}
		return account.uid;
	}

	/**
	 * Creates an organisation with the given existing accounts as members. Their current tenant
	 * stays as it is; they switch to it in the app.
	 * @return the organisation's tenant uid
	 */
	public synchronized String createOrganization(String name, String shortName, String address,
			String... memberLoginNames) {
		Organization org = new Organization();
		org.uid = newUid();
		org.name = name;
		org.shortName = shortName;
		org.address = address;
		for (String loginName : memberLoginNames) {
			Account member = accountsByLogin.get(loginName);
			if (member == null) {
				throw new IllegalArgumentException("no account " + loginName);
			}
			org.memberUids.add(member.uid);
		}
		organizations.put(org.uid, org);
		return org.uid;
	}

	/**
	 * @return the last verification code logged for the account (registration or password
	 *         reset), or null
	 */
	public synchronized String getLastCode(String account) {
		return lastCodes.get(account);
	}

	/**
	 * @return the feedback received, each the request's JSON text with the sender's "userId" added
	 */
	public synchronized List<String> getFeedback() {
		return new ArrayList<String>(feedback);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			synchronized (this) {
				route(ex, body);
			}
		} catch (JSONException e) {
			error(ex, 400, "请求格式错误");
		} catch (IllegalArgumentException e) {
			error(ex, 400, e.getMessage());
		} catch (Exception e) {
			LOG.log(Level.WARNING, "request failed: " + ex.getRequestURI(), e);
			error(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String body) throws IOException {
		String[] seg = ex.getRequestURI().getPath().substring(1).split("/");
		if (seg.length == 1 && "version.txt".equals(seg[0])) {
			text(ex, 200, VERSION);
			return;
		}
		if (seg.length == 2 && "headPhoto".equals(seg[0])) {
			Account account = accountsByUid.get(seg[1].replace(".png", ""));
			if (account == null || account.photo == null) {
				error(ex, 404, "没有头像");
			} else {
				send(ex, 200, "image/png", account.photo);
			}
			return;
		}
		if (seg.length < 3) {
			error(ex, 404, "没有这个服务");
			return;
		}
		String key = seg[0] + "/" + seg[1] + "/" + seg[2];
		String arg1 = seg.length > 3 ? seg[3] : null;
		String arg2 = seg.length > 4 ? seg[4] : null;
		Session session = session(ex);

		if ("selfservice/bqcmain/userLogin".equals(key) && arg1 == null) {
			login(ex, parse(body));
		} else if ("selfservice/user/userLoginState".equals(key)) {
			json(ex, 200, obj("isAnonymous", account(session) == null ? "1" : "0"));
		} else if ("selfservice/bqcmain/userLogout".equals(key)) {
			if (session != null) {
				sessions.remove(session.token);
			}
			text(ex, 200, "退出成功");
		} else if ("selfservice/bqcmain/existLoginName".equals(key)) {
			if (accountsByLogin.containsKey(arg1)) {
				text(ex, 200, "用户存在");
			} else {
				error(ex, 404, "用户不存在");
			}
		} else if ("selfservice/bqcmain/registerCheckCode".equals(key)) {
			sendRegisterCode(ex, need(parse(body), "user"));
		} else if ("selfservice/bqcmain/validateCheckCode".equals(key)) {
			String code = query(ex, "checkCode");
			boolean right = session != null && session.phone != null && code != null
					&& code.equals(registerCodes.get(session.phone));
			text(ex, 200, right ? "checkSuccess" : "checkWrong");
		} else if ("selfservice/bqcmain/userRegister".equals(key)) {
			register(ex, session, parse(body));
		} else if ("selfservice/mobile/mobilecheck".equals(key)) {
			sendResetCode(ex, need(parse(body), "mobile"), "短信发送成功");
		} else if ("selfservice/mobile/emailcheck".equals(key)) {
			sendResetCode(ex, need(parse(body), "email"), "邮件发送成功");
		} else if ("selfservice/mobile/passwordreset".equals(key)) {
			resetPassword(ex, parse(body));
		} else if ("selfservice/bqcmain/userLoginInfo".equals(key)) {
			Account account = account(session);
			if (account == null) {
				error(ex, 401, "未登录");
			} else {
				json(ex, 200, obj("userInfo", userJson(ex, account)));
			}
		} else if ("pub".equals(seg[0])) {
			Account account = account(session);
			if (account == null) {
				error(ex, 401, "未登录");
			} else {
				pub(ex, key, arg1, arg2, body, session, account);
			}
		} else {
			error(ex, 404, "没有这个服务");
		}
	}

	/** The /pub/ services, all for a logged-in account. */
	private void pub(HttpExchange ex, String key, String arg1, String arg2, String body,
			Session session, Account account) throws IOException {
		if ("pub/user/messageToken".equals(key)) {
			if (self(ex, account, arg1)) {
				// The app takes the token only from a reply that sets a cookie.
				ex.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + session.token);
				text(ex, 200, tokenStore.issue(account.uid));
			}
		} else if ("pub/user/fullUserInfo".equals(key)) {
			if (self(ex, account, arg2)) {
				json(ex, 200, obj("user", userJson(ex, account), "userRegInfo", regInfoJson(account)));
			}
		} else if ("pub/user/saveUserInfo".equals(key)) {
			JSONObject user = parse(body).getJSONObject("user");
			if (user == null) {
				throw new IllegalArgumentException("缺少user");
			}
			if (user.containsKey("firstName")) {
				account.firstName = user.getString("firstName");
			}
			if (user.containsKey("lastName")) {
				account.lastName = user.getString("lastName");
			}
			if (user.containsKey("nickName")) {
				account.nickName = user.getString("nickName");
			}
			if (user.containsKey("description")) {
				account.description = user.getString("description");
			}
			if (user.containsKey("sex")) {
				String sex = user.getString("sex");
				account.sex = sex == null || sex.isEmpty() ? null : Integer.valueOf(sex);
			}
			json(ex, 200, obj("body", "保存成功", "user", userJson(ex, account),
					"userRegInfo", regInfoJson(account)));
		} else if ("pub/user/changePassword".equals(key)) {
			JSONObject req = parse(body);
			if (!account.password.equals(need(req, "oldPassword"))) {
				error(ex, 400, "原密码错误");
			} else {
				account.password = need(req, "newPassword");
				json(ex, 200, obj("body", "密码修改成功"));
			}
		} else if ("pub/user/uploadLogoImage".equals(key)) {
			account.photo = Base64.getDecoder().decode(need(parse(body), "logoImageData"));
			json(ex, 200, obj("body", "上传成功", "headPhotoUrl", photoUrl(ex, account)));
		} else if ("pub/user/userFeedback".equals(key)) {
			JSONObject req = parse(body);
			req.put("userId", account.uid);
			feedback.add(req.toJSONString());
			json(ex, 200, obj("body", "感谢您的反馈"));
		} else if ("pub/user/userstatus".equals(key)) {
			JSONObject status = new JSONObject(true);
			JSONArray mails = JSON.parseArray(body);
			if (mails == null) {
				throw new IllegalArgumentException("请求内容为空");
			}
			for (Object mail : mails) {
				status.put(String.valueOf(mail), accountsByLogin.containsKey(String.valueOf(mail)) ? "1" : "0");
			}
			json(ex, 200, status);
		} else if ("pub/org/fullOrganization".equals(key)) {
			if (PERSONAL_TENANT.equals(arg1)) {
				json(ex, 200, orgJson(null));
			} else if (member(ex, account, arg1)) {
				json(ex, 200, orgJson(organizations.get(arg1)));
			}
		} else if ("pub/org/orgsByUserId".equals(key)) {
			if (self(ex, account, arg1)) {
				JSONArray list = new JSONArray();
				for (Organization org : organizations.values()) {
					if (org.memberUids.contains(account.uid)) {
						list.add(orgJson(org));
					}
				}
				json(ex, 200, list);
			}
		} else if ("pub/org/switchOrganization".equals(key)) {
			JSONObject req = parse(body);
			String orgUid = need(req, "willOrgUid");
			if (!self(ex, account, need(req, "curUserUid"))) {
				return;
			}
			if (PERSONAL_TENANT.equals(orgUid)) {
				account.tenantUid = PERSONAL_TENANT;
				json(ex, 200, orgJson(null));
			} else if (member(ex, account, orgUid)) {
				account.tenantUid = orgUid;
				json(ex, 200, orgJson(organizations.get(orgUid)));
			}
		} else if ("pub/org/exitOrg".equals(key)) {
			if (self(ex, account, arg2) && member(ex, account, arg1)) {
				organizations.get(arg1).memberUids.remove(account.uid);
				if (arg1.equals(account.tenantUid)) {
					account.tenantUid = PERSONAL_TENANT;
				}
				JSONArray left = new JSONArray();
				left.add(obj("tenantUid", arg1, "uid", account.uid));
				json(ex, 200, left);
			}
		} else if ("pub/org/invitedCodes".equals(key)) {
			if (self(ex, account, arg1)) {
				JSONArray list = new JSONArray();
				for (InviteCode code : codes(account)) {
					list.add(obj("inviteCode", code.code, "userLoginName", code.address,
							"sendTime", code.sendTime, "useTime", code.useTime, "status", code.status));
				}
				json(ex, 200, list);
			}
		} else if ("pub/org/inviteMember".equals(key)) {
			invite(ex, account, parse(body));
		} else {
			error(ex, 404, "没有这个服务");
		}
	}

	private void login(HttpExchange ex, JSONObject req) throws IOException {
		Account account = accountsByLogin.get(need(req, "email"));
		if (account == null) {
			text(ex, 200, "noregister");
		} else if (!account.password.equals(need(req, "password"))) {
			text(ex, 200, "error");
		} else {
			Session session = newSession(ex);
			session.accountUid = account.uid;
			json(ex, 200, obj("body", "登录成功"));
		}
	}

	private void sendRegisterCode(HttpExchange ex, String phone) throws IOException {
		if (accountsByLogin.containsKey(phone)) {
			error(ex, 400, "该手机号已注册");
			return;
		}
		// A new session each time; the code is kept by number, so a resend also serves the
		// session the app already holds.
		Session session = newSession(ex);
		session.phone = phone;
		registerCodes.put(phone, newCode(phone));
		text(ex, 200, "短信发送成功");
	}

	private void register(HttpExchange ex, Session session, JSONObject req) throws IOException {
		String phone = need(req, "email");
		String password = need(req, "password");
		if (session == null || !phone.equals(session.phone)) {
			error(ex, 400, "请先获取验证码");
		} else if (!need(req, "checkcode").equals(registerCodes.get(phone))) {
			error(ex, 400, "验证码错误");
		} else if (accountsByLogin.containsKey(phone)) {
			error(ex, 400, "该手机号已注册");
		} else {
			addAccount(phone, password);
			registerCodes.remove(phone);
			session.phone = null;
			text(ex, 200, "注册成功");
		}
	}

	private void sendResetCode(HttpExchange ex, String loginName, String reply) throws IOException {
		if (!accountsByLogin.containsKey(loginName)) {
			error(ex, 400, "用户不存在");
			return;
		}
		resetCodes.put(loginName, newCode(loginName));
		text(ex, 200, reply);
	}

	private void resetPassword(HttpExchange ex, JSONObject req) throws IOException {
		String loginName = need(req, "email");
		Account account = accountsByLogin.get(loginName);
		if (account == null) {
			error(ex, 400, "用户不存在");
		} else if (!need(req, "checkCode").equals(resetCodes.get(loginName))) {
			error(ex, 400, "验证码错误");
		} else {
			account.password = need(req, "password");
			resetCodes.remove(loginName);
			text(ex, 200, "密码重置成功");
		}
	}

	/**
	 * Invitees that have an account join the organisation at once; each other address takes one
	 * of the inviter's free codes, which is "mailed" to the log.
	 */
	private void invite(HttpExchange ex, Account account, JSONObject req) throws IOException {
		String orgUid = need(req, "orgUid");
		if (!member(ex, account, orgUid)) {
			return;
		}
		JSONArray invitees = req.getJSONArray("invitees");
		if (invitees == null) {
			throw new IllegalArgumentException("缺少invitees");
		}
		List<String> members = new ArrayList<String>();
		List<String> newcomers = new ArrayList<String>();
		for (int i = 0; i < invitees.size(); i++) {
			String address = invitees.getJSONObject(i).getString("address");
			address = address == null ? "" : address.trim();
			if (accountsByLogin.containsKey(address)) {
				members.add(accountsByLogin.get(address).uid);
			} else if (!address.isEmpty()) {
				newcomers.add(address);
			}
		}
		List<InviteCode> free = new ArrayList<InviteCode>();
		for (InviteCode code : codes(account)) {
			if (code.status == CODE_FREE) {
				free.add(code);
			}
		}
		if (free.size() < newcomers.size()) {
			error(ex, 400, "邀请码不够");
			return;
		}
		Organization org = organizations.get(orgUid);
		org.memberUids.addAll(members);
		for (int i = 0; i < newcomers.size(); i++) {
			InviteCode code = free.get(i);
			code.status = CODE_SENT;
			code.address = newcomers.get(i);
			code.orgUid = orgUid;
			code.sendTime = System.currentTimeMillis();
			LOG.info("invitation code for " + code.address + ": " + code.code + " (" + org.name + ")");
		}
		json(ex, 200, obj("body", "邀请已发送"));
	}

	private List<InviteCode> codes(Account account) {
		if (account.codes == null) {
			account.codes = new ArrayList<InviteCode>();
			for (int i = 0; i < CODES_PER_ACCOUNT; i++) {
				InviteCode code = new InviteCode();
				code.code = newUid().substring(0, 8).toUpperCase();
				code.sendTime = System.currentTimeMillis();
				account.codes.add(code);
			}
		}
		return account.codes;
	}

	/** Sends 403 unless uid is the session's own account. */
	private boolean self(HttpExchange ex, Account account, String uid) throws IOException {
		if (account.uid.equals(uid)) {
			return true;
		}
		error(ex, 403, "无权访问其他用户");
		return false;
	}

	/** Sends an error unless the organisation exists and the account is one of its members. */
	private boolean member(HttpExchange ex, Account account, String orgUid) throws IOException {
		Organization org = organizations.get(orgUid);
		if (org == null) {
			error(ex, 400, PERSONAL_TENANT.equals(orgUid) ? "个人用户不属于任何组织" : "组织不存在");
			return false;
		}
		if (!org.memberUids.contains(account.uid)) {
			error(ex, 403, "不是该组织成员");
			return false;
		}
		return true;
	}

	private JSONObject userJson(HttpExchange ex, Account account) {
		return obj("uid", account.uid, "tenantUid", account.tenantUid, "firstName", account.firstName,
				"lastName", account.lastName, "nickName", account.nickName, "sex", account.sex,
				"description", account.description, "headPhotoUrl", photoUrl(ex, account));
	}

	private JSONObject regInfoJson(Account account) {
		boolean mail = account.loginName.contains("@");
		return obj("uid", account.uid, "loginName", account.loginName,
				"mobile", mail ? null : account.loginName, "email", mail ? account.loginName : null,
				"registerTime", account.registerTime);
	}

	/** The shape the app reads for an organisation; null is the personal tenant. */
	private JSONObject orgJson(Organization org) {
		if (org == null) {
			return obj("tenant", null, "tenantRegInfo", null, "logoUrl", null);
		}
		// logoUrl stays null: the app loads logos on its UI thread.
		return obj("tenant", obj("name", org.name, "shortName", org.shortName),
				"tenantRegInfo", obj("uid", org.uid, "address", org.address, "logoUrl", null),
				"logoUrl", null);
	}

	private String photoUrl(HttpExchange ex, Account account) {
		if (account.photo == null) {
			return null;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null) {
			host = "127.0.0.1:" + getPort();
		}
		return "http://" + host + "/headPhoto/" + account.uid + ".png";
	}

	private Account account(Session session) {
		return session == null || session.accountUid == null ? null : accountsByUid.get(session.accountUid);
	}

	/**
	 * The session named by the BQC_TOKEN cookie. The header is read leniently: parts split on
	 * ';', attributes such as Path or HttpOnly and the app's "&&" separators ignored.
	 */
	private Session session(HttpExchange ex) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers == null) {
			return null;
		}
		for (String header : headers) {
			for (String part : header.split(";")) {
				int eq = part.indexOf('=');
				if (eq < 0 || !COOKIE_NAME.equals(part.substring(0, eq).replace("&&", "").trim())) {
					continue;
				}
				String value = part.substring(eq + 1).replace("\"", "").trim();
				Session session = sessions.get(value);
				if (session != null) {
					return session;
				}
			}
		}
		return null;
	}

	private Session newSession(HttpExchange ex) {
		Session session = new Session();
		session.token = newUid();
		sessions.put(session.token, session);
		ex.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + session.token);
		return session;
	}

	private String newCode(String account) {
		String code = String.format("%06d", random.nextInt(1000000));
		lastCodes.put(account, code);
		LOG.info("verification code for " + account + ": " + code);
		return code;
	}

	private static String newUid() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static JSONObject parse(String body) {
		JSONObject req = JSON.parseObject(body);
		if (req == null) {
			throw new IllegalArgumentException("请求内容为空");
		}
		return req;
	}

	private static String need(JSONObject req, String key) {
		String value = req.getString(key);
		if (value == null) {
			throw new IllegalArgumentException("缺少" + key);
		}
		return value;
	}

	private static String query(HttpExchange ex, String name) throws UnsupportedEncodingException {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
				}
			}
		}
		return null;
	}

	/** An ordered JSON object from key, value pairs. */
	private static JSONObject obj(Object... keysAndValues) {
		JSONObject obj = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			obj.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return obj;
	}

	private static void json(HttpExchange ex, int status, Object value) throws IOException {
		byte[] data = JSON.toJSONString(value, SerializerFeature.WriteMapNullValue)
				.getBytes(StandardCharsets.UTF_8);
		send(ex, status, "application/json; charset=utf-8", data);
	}

	private static void error(HttpExchange ex, int status, String message) throws IOException {
		json(ex, status, obj("body", message));
	}

	private static void text(HttpExchange ex, int status, String text) throws IOException {
		send(ex, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
