/*
 * Stand-in for the IM server: part of the replacement servers under stubs/standin, so that the
 * IM SDK can be run against a real JUMP and HTTP peer on 127.0.0.1.
 */
package standin.im;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Request and response helpers of the HTTP services.
 */
class Http {

	/**
	 * @return the path segments after the context path: /ctx/etp/app/upload gives [etp, app, upload]
	 */
	static String[] segments(HttpExchange exchange) {
		String path = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path.isEmpty() ? new String[0] : path.split("/");
	}

	/**
	 * @return the decoded query parameters of the request
	 */
	static Map<String, String> query(HttpExchange exchange) {
		return form(exchange.getRequestURI().getRawQuery());
	}

	/**
	 * @return the parameters of a URL-encoded text (query string or form body)
	 */
	static Map<String, String> form(String encoded) {
		Map<String, String> params = new HashMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return params;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(name), decode(value));
		}
		return params;
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) != -1) {
			body.write(buffer, 0, count);
		}
		return body.toByteArray();
	}

	/**
	 * Splits a multipart/form-data body into its parts by field name.
	 *
	 * @return the content of each part; empty when the request is not multipart
	 */
	static Map<String, byte[]> multipart(HttpExchange exchange, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = type.substring(at + "boundary=".length()).replace("\"", "");
		int semicolon = boundary.indexOf(';');
		if (semicolon >= 0) {
			boundary = boundary.substring(0, semicolon);
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0) {
				break;
			}
			int contentStart = indexOf(body, headerEnd, headersStart);
			if (contentStart > 0 && contentStart < next) {
				String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.UTF_8);
				String name = attribute(headers, "name");
				// The part ends with the CRLF that comes before the next delimiter.
				parts.put(name, Arrays.copyOfRange(body, contentStart + headerEnd.length, next - 2));
			}
			start = next;
		}
		return parts;
	}

	static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static void sendText(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, "application/json;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static String attribute(String headers, String name) {
		String key = " " + name + "=\"";
		int at = headers.indexOf(key);
		if (at < 0) {
			return "";
		}
		int from = at + key.length();
		return headers.substring(from, headers.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
