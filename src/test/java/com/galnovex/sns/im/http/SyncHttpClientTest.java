/*
 * Tests SyncHttpClient against an in-process com.sun.net.httpserver server on a free loopback
 * port. Every handler first calls record, which stores the last request's method, raw query,
 * content type, Range header and body in fields. The tests read those fields after the client call
 * returns, so they depend on the synchronous client having finished the exchange by then. /echo
 * answers with the method, query and body, /denied always answers 401, and /download serves a
 * fixed byte array and resumes from a Range offset. The TextResult and FileResult handlers record
 * which callback fired, the status, and the last progress values.
 */
package com.galnovex.sns.im.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galnovex.sns.im.http.handler.RangeFileHttpResponseHandler;
import com.galnovex.sns.im.http.handler.TextHttpResponseHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.client.HttpResponseException;
import org.apache.http.message.BasicHeader;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SyncHttpClientTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private HttpServer server;
    private String base;
    /** What the server saw of the last request. */
    private String lastMethod;
    private String lastQuery;
    private String lastContentType;
    private String lastRange;
    private byte[] lastBody;

    /**
     * These 50000 bytes are refilled from the same seed before each test. Every run therefore
     * serves and uploads identical content, and downloads can be compared byte for byte.
     */
    private final byte[] content = new byte[50000];

    @Before
    public void startServer() throws IOException {
        new Random(7).nextBytes(content);
        // Port 0 lets the system choose a free port. base is built from the bound port after the
        // server starts.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                // The reply joins the method, raw query and body with spaces. A GET with an empty
                // body therefore ends in a trailing space, for example "GET
                // x=1&randomId=a+b&token=t2 ".
                String text = lastMethod + " " + lastQuery + " " + new String(lastBody, StandardCharsets.UTF_8);
                reply(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/denied", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                reply(exchange, 401, "bad token".getBytes(StandardCharsets.UTF_8));
            }
        });
        // Serves content, honouring "Range: bytes=N-" with a 206 of the rest.
        server.createContext("/download", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                // Only the open-ended form "bytes=N-" is parsed. For example, "bytes=12345-"
                // becomes 12345, and a missing header means 0.
                int from = lastRange == null ? 0 : Integer.parseInt(lastRange.replaceAll("bytes=(\\d+)-", "$1"));
                if (from > 0) {
                    // For the example offset, the header reads "bytes 12345-49999/50000".
                    exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
                }
                // An offset of 0 gives a 200 with the whole array. A positive offset gives a 206
                // with only the bytes from that offset on.
                reply(exchange, from > 0 ? 206 : 200, Arrays.copyOfRange(content, from, content.length));
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void record(HttpExchange exchange) throws IOException {
        lastMethod = exchange.getRequestMethod();
        lastQuery = exchange.getRequestURI().getRawQuery();
        lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
        lastRange = exchange.getRequestHeaders().getFirst("Range");
        // The request body is read completely before any reply, so uploaded bytes can be compared
        // afterwards.
        lastBody = readAll(exchange.getRequestBody());
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // For a non-empty body, passing its exact length makes the server send a fixed
        // Content-Length instead of chunked encoding.
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Records the callback a text handler got. */
    private static class TextResult extends TextHttpResponseHandler {
        /**
         * Holds "success" or "failure" according to the callback that ran, and stays null if
         * neither did.
         */
        String callback;
        int status;
        String body;
        Throwable error;
        int progress;
        int total;

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            callback = "success";
            status = statusCode;
            body = responseString;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            callback = "failure";
            status = statusCode;
            body = responseString;
            error = throwable;
        }

        /**
         * Each call overwrites the previous one, so after a request these fields hold the last
         * bytes-written and total values reported.
         */
        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            progress = bytesWritten;
            total = totalSize;
        }
    }

    @Test
    public void getSendsParamsAsQueryAndDeliversBody() {
        RequestParams params = new RequestParams();
        params.put("randomId", "a b");
        params.put("token", "t1");
        params.put("token", "t2");
        TextResult result = new TextResult();

        // The params are appended after the URL's own x=1. "a b" is encoded as a+b, and the second
        // put for "token" replaces the first, so only token=t2 is sent.
        new SyncHttpClient().get(base + "/echo?x=1", params, result);

        assertEquals("success", result.callback);
        assertEquals(200, result.status);
        assertEquals("GET x=1&randomId=a+b&token=t2 ", result.body);
    }

    @Test
    public void postSendsParamsAsFormWithClientHeaders() {
        RequestParams params = new RequestParams();
        // Unlike put, add keeps both values, so phones appears twice. "中" is sent as its UTF-8
        // bytes, percent-encoded.
        params.add("phones", "1");
        params.add("phones", "2");
        params.add("sign", "中");
        TextResult result = new TextResult();
        SyncHttpClient client = new SyncHttpClient();
        client.addHeader("Authorization", "secret");

        client.post(base + "/echo", params, result);

        assertEquals("success", result.callback);
        // "null" is the raw query of a URL that has none, because getRawQuery returns null in that
        // case.
        assertEquals("POST null phones=1&phones=2&sign=%E4%B8%AD", result.body);
        assertTrue(lastContentType.startsWith("application/x-www-form-urlencoded"));
    }

    @Test
    public void errorStatusAndConnectionFailureReachOnFailure() throws IOException {
        TextResult denied = new TextResult();
        // A 401 goes to onFailure with the status and the body text. The error is an
        // HttpResponseException that carries the same code.
        new SyncHttpClient().put(base + "/denied", new RequestParams(), denied);

        assertEquals("failure", denied.callback);
        assertEquals(401, denied.status);
        assertEquals("bad token", denied.body);
        assertEquals(401, ((HttpResponseException) denied.error).getStatusCode());
        assertEquals("PUT", lastMethod);

        // Binding a socket and closing it again yields a port that is not listening at that
        // moment, so the request below is refused.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        TextResult refused = new TextResult();
        new SyncHttpClient().get("http://127.0.0.1:" + closedPort + "/echo", null, refused);

        assertEquals("failure", refused.callback);
        // With no response at all, the status is 0, the body is null, and the error is an
        // IOException.
        assertEquals(0, refused.status);
        assertNull(refused.body);
        assertTrue(refused.error instanceof IOException);
    }

    @Test
    public void fileParamUploadsMultipartWithWholeFile() throws IOException {
        File file = tmp.newFile("photo.jpg");
        Files.write(file.toPath(), content);
        RequestParams params = new RequestParams();
        params.put("file1", file);
        // Because a File param is present, the request is sent as multipart. The Long becomes an
        // ordinary field named "Range" with the value 0.
        params.put("Range", 0L);
        TextResult result = new TextResult();

        new SyncHttpClient().post(null, base + "/echo?name=photo.jpg", params, result);

        assertEquals("success", result.callback);
        assertTrue(lastContentType.startsWith("multipart/form-data; boundary="));
        // The boundary value is pulled out of the Content-Type so the parts can be found in the
        // raw body.
        String boundary = lastContentType.replaceAll(".*boundary=([^;]+).*", "$1");
        // ISO-8859-1 maps each byte to exactly one char, so string indexes equal byte offsets into
        // lastBody.
        String body = new String(lastBody, StandardCharsets.ISO_8859_1);
        assertTrue(body.contains("name=\"Range\"\r\n\r\n0\r\n--" + boundary));
        String fileHeader = "name=\"file1\"; filename=\"photo.jpg\"";
        // The file data starts after the blank line that ends the part's headers, and ends before
        // the CRLF that precedes the next boundary.
        int start = body.indexOf("\r\n\r\n", body.indexOf(fileHeader)) + 4;
        int end = body.indexOf("\r\n--" + boundary, start);
        assertArrayEquals(content, Arrays.copyOfRange(lastBody, start, end));
        // Upload progress ends at the whole body.
        assertEquals(lastBody.length, result.progress);
        assertEquals(lastBody.length, result.total);
    }

    /** Records the callback a file handler got. */
    private static class FileResult extends RangeFileHttpResponseHandler {
        String callback;
        int status;
        int progress;
        int total;

        FileResult(File file) {
            super(file);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            callback = "success";
            status = statusCode;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            callback = "failure";
            status = statusCode;
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            progress = bytesWritten;
            total = totalSize;
        }
    }

    @Test
    public void rangeDownloadAppendsRestToPartialFile() throws IOException {
        File file = tmp.newFile("a.jpg_thrumb");
        FileOutputStream out = new FileOutputStream(file);
        // The partial file holds the first 12345 bytes, matching the Range requested below.
        out.write(content, 0, 12345);
        out.close();
        FileResult result = new FileResult(file);
        // The URL names no port: the client's port is used.
        SyncHttpClient client = new SyncHttpClient(server.getAddress().getPort());

        client.get(null, "http://127.0.0.1/download?attachId=a", new Header[]{new BasicHeader("Range", "bytes=12345-")}, null, result);

        assertEquals("success", result.callback);
        assertEquals(206, result.status);
        assertEquals("bytes=12345-", lastRange);
        // The 206 body covers bytes 12345 to 49999. It is appended to the existing part, so the
        // file ends up identical to the whole content.
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        // Progress and total count the whole file, 50000 bytes, not only the 37655 bytes received.
        assertEquals(content.length, result.progress);
        assertEquals(content.length, result.total);
    }

    @Test
    public void fullAnswerReplacesFileAndErrorStatusFails() throws IOException {
        File file = tmp.newFile("b.jpg");
        Files.write(file.toPath(), "stale".getBytes(StandardCharsets.UTF_8));
        server.createContext("/norange", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                record(exchange);
                reply(exchange, 200, content);
            }
        });
        FileResult full = new FileResult(file);

        new SyncHttpClient().get(null, base + "/norange", null, null, full);

        assertEquals("success", full.callback);
        // No Range header was passed, yet the request carries "bytes=5-". The file handler asked
        // on its own for everything after the 5 bytes of "stale" already on disk.
        assertEquals("bytes=5-", lastRange);
        // The server ignored the range and answered 200 with everything, so the file is replaced
        // rather than appended to.
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));

        FileResult missing = new FileResult(file);
        new SyncHttpClient().get(null, base + "/denied", null, null, missing);

        assertEquals("failure", missing.callback);
        assertEquals(401, missing.status);
        // A 401 reaches onFailure and leaves the file's content from the previous download
        // unchanged.
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }
}
