/*
 * Stand-in for the telephone conference service the IM SDK posts to: part of the replacement
 * servers under stubs/standin, served on the HTTP port of the IM server stand-in on 127.0.0.1.
 * It places no call; it records what it was asked to start.
 */
package standin.im;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * POST {@link ImServer#CONFERENCE_PATH} with the form fields caller (mobile of the caller), phones,
 * appidentify, company_identifer, userId, timestamp and sign = hex SHA-1 of appidentify, the app's
 * key and timestamp: a known app with a right sign gets {"result": 0, "sessionid": id} and the
 * request is recorded; otherwise {"result": 1}.
 */
class ConferenceService {

	/** keys by app identity */
	private final Map<String, String> keys = new ConcurrentHashMap<String, String>();

	private final List<Map<String, String>> calls = new CopyOnWriteArrayList<Map<String, String>>();

	ConferenceService(ImServer server) {
		server.http(ImServer.CONFERENCE_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				start(exchange);
			}
		});
	}

	void addApp(String appIdentify, String key) {
		keys.put(appIdentify, key);
	}

	List<Map<String, String>> getCalls() {
		return new ArrayList<Map<String, String>>(calls);
	}

	private void start(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			Http.sendText(exchange, 404, "{}");
			return;
		}
		Map<String, String> form = Http.form(new String(Http.body(exchange), StandardCharsets.UTF_8));
		String app = form.get("appidentify");
		JSONObject result = new JSONObject();
		if (app == null || !keys.containsKey(app) || !sha1(app + keys.get(app) + form.get("timestamp")).equals(form.get("sign"))) {
			result.put("result", 1);
		} else {
			calls.add(form);
			result.put("result", 0);
			result.put("sessionid", UUID.randomUUID().toString().replace("-", ""));
		}
		Http.sendText(exchange, 200, result.toJSONString());
	}

	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
