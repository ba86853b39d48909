/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The file service of chat attachments, kept in memory:
 * <ul>
 * <li>POST {@link ImServer#FILE_PATH}/{etpKey}/{appKey}/upload?token=&amp;creator=&lt;account&gt;&amp;name=...
 * with the file as multipart field file1: 200 and {"attachId": id}, 401 for a wrong token, 400
 * without a file.</li>
 * <li>GET {@link ImServer#FILE_PATH}/{etpKey}/{appKey}/download?attachId=&amp;fromUser=&lt;account&gt;&amp;token=:
 * the file (200), or with "Range: bytes=N-" its bytes from N on (206, or 416 when N is past the
 * end); 401 for a wrong token, 404 for an unknown id.</li>
 * </ul>
 */
class FileService {

	private final ImServer server;

	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	/** file names by id, as given at the upload */
	private final Map<String, String> names = new ConcurrentHashMap<String, String>();

	FileService(ImServer server) {
		this.server = server;
		server.http(ImServer.FILE_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String[] path = Http.segments(exchange);
				String action = path.length == 3 ? path[2] : "";
				if ("upload".equals(action) && "POST".equals(exchange.getRequestMethod())) {
					upload(exchange);
				} else if ("download".equals(action) && "GET".equals(exchange.getRequestMethod())) {
					download(exchange);
				} else {
					Http.sendText(exchange, 404, "{}");
				}
			}
		});
	}

	/**
	 * @return the name the file was uploaded with, or null for an unknown id
	 */
	String getName(String attachId) {
		return names.get(attachId);
	}

	/**
	 * @return the size of the file in bytes, or -1 for an unknown id
	 */
	long getSize(String attachId) {
		byte[] file = files.get(attachId);
		return file == null ? -1 : file.length;
	}

	private void upload(HttpExchange exchange) throws IOException {
		Map<String, String> query = Http.query(exchange);
		byte[] body = Http.body(exchange);
		if (!server.checkToken(query.get("creator"), query.get("token"))) {
			Http.sendText(exchange, 401, "{}");
			return;
		}
		byte[] file = Http.multipart(exchange, body).get("file1");
		if (file == null) {
			Http.sendText(exchange, 400, "{}");
			return;
		}
		String attachId = UUID.randomUUID().toString().replace("-", "");
		files.put(attachId, file);
		names.put(attachId, query.get("name") == null ? attachId : query.get("name"));
		JSONObject result = new JSONObject();
		result.put("attachId", attachId);
		Http.sendText(exchange, 200, result.toJSONString());
	}

	private void download(HttpExchange exchange) throws IOException {
		Map<String, String> query = Http.query(exchange);
		if (!server.checkToken(query.get("fromUser"), query.get("token"))) {
			Http.sendText(exchange, 401, "{}");
			return;
		}
		byte[] file = query.get("attachId") == null ? null : files.get(query.get("attachId"));
		if (file == null) {
			Http.sendText(exchange, 404, "{}");
			return;
		}
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=") || !range.endsWith("-")) {
			Http.send(exchange, 200, "application/octet-stream", file);
			return;
		}
		long from = Long.parseLong(range.substring("bytes=".length(), range.length() - 1));
		if (from >= file.length) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
			Http.send(exchange, 416, "application/octet-stream", new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
		Http.send(exchange, 206, "application/octet-stream", Arrays.copyOfRange(file, (int) from, file.length));
	}
}
