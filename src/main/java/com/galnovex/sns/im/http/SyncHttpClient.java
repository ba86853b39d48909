/*
 * Sends GET, POST and PUT requests with Apache HttpClient and reports the outcome to a
 * BaseHttpResponseHandler. Each public method builds its request, with a query string for GET and
 * a body for POST and PUT. execute then adds the client-wide headers, lets the handler adjust the
 * request, and sends it with a fresh client. It hands the handler the response or the IOException
 * and closes the response and the client. Bodies are wrapped in ProgressEntity so upload progress
 * reaches the handler, and https goes through TlsSocketFactory.
 */
package com.galnovex.sns.im.http;

import android.content.Context;

import com.galnovex.sns.im.http.handler.BaseHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.conn.SchemePortResolver;
import org.apache.http.conn.UnsupportedSchemeException;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.ssl.DefaultHostnameVerifier;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultSchemePortResolver;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 同步HTTP客户端: each request runs on the calling thread, and the handler's callbacks have run
 * by the time get/post/put returns.
 */
public class SyncHttpClient {

    /** Port used for http URLs that name none. */
    private final int httpPort;
    /**
     * Client-wide headers; addHeader only appends, so a name added twice is sent twice.
     */
    private final List<Header> headers = new ArrayList<Header>();

    public SyncHttpClient() {
        this(80);
    }

    /**
     * @param httpPort port used for http URLs that name none
     */
    public SyncHttpClient(int httpPort) {
        this.httpPort = httpPort;
    }

    /**
     * Adds a header sent with every request of this client.
     */
    public void addHeader(String header, String value) {
        headers.add(new BasicHeader(header, value));
    }

    public void get(String url, RequestParams params, BaseHttpResponseHandler responseHandler) {
        get(null, url, null, params, responseHandler);
    }

    /**
     * GET with the params as query string and the given extra headers.
     *
     * @param context not used
     */
    public void get(Context context, String url, Header[] headers, RequestParams params, BaseHttpResponseHandler responseHandler) {
        if (params != null) {
            String query = params.getQueryString();
            if (query.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
        }
        HttpGet request = new HttpGet(url);
        // These per-call headers go first; execute appends the client-wide ones after them, and
        // neither replaces the other.
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        execute(request, responseHandler);
    }

    public void post(String url, RequestParams params, BaseHttpResponseHandler responseHandler) {
        post(null, url, params, responseHandler);
    }

    /**
     * POST with the params as body (multipart when they hold a file).
     *
     * @param context not used
     */
    public void post(Context context, String url, RequestParams params, BaseHttpResponseHandler responseHandler) {
        execute(withBody(new HttpPost(url), params, responseHandler), responseHandler);
    }

    public void put(String url, RequestParams params, BaseHttpResponseHandler responseHandler) {
        execute(withBody(new HttpPut(url), params, responseHandler), responseHandler);
    }

    private HttpUriRequest withBody(HttpEntityEnclosingRequestBase request, RequestParams params, BaseHttpResponseHandler responseHandler) {
        // Null params leave the request without a body, so onProgress is never called.
        if (params != null) {
            request.setEntity(new ProgressEntity(params.getEntity(), responseHandler));
        }
        return request;
    }

    private void execute(HttpUriRequest request, BaseHttpResponseHandler responseHandler) {
        for (Header header : headers) {
            request.addHeader(header);
        }
        // Called after all headers are added, so the handler can still replace one with setHeader,
        // as the range download handler does with Range.
        responseHandler.prepareRequest(request);
        // A new client per request, closed at the end of this method, so no connections are reused
        // between requests.
        CloseableHttpClient client = HttpClients.custom().setSchemePortResolver(new SchemePortResolver() {
            @Override
            public int resolve(HttpHost host) throws UnsupportedSchemeException {
                if ("http".equalsIgnoreCase(host.getSchemeName()) && host.getPort() <= 0) {
                    return httpPort;
                }
                return DefaultSchemePortResolver.INSTANCE.resolve(host);
            }
        }).setSSLSocketFactory(new TlsSocketFactory()).build();
        CloseableHttpResponse response = null;
        try {
            response = client.execute(request);
        } catch (IOException e) {
            // response stays null here, so only sendFailure is called and sendResponse is skipped.
            responseHandler.sendFailure(e);
        }
        try {
            if (response != null) {
                // The handler must read the body during this call, because the finally block
                // closes the response right after.
                responseHandler.sendResponse(response);
            }
        } finally {
            HttpClientUtils.closeQuietly(response);
            HttpClientUtils.closeQuietly(client);
        }
    }

    /**
     * TLS sockets for https URLs, checked against the host name. httpclient's own
     * SSLConnectionSocketFactory cannot be used: Android (and Robolectric's android-all) carries
     * older org.apache.http.conn.ssl classes that break its static initialiser.
     */
    private static class TlsSocketFactory implements LayeredConnectionSocketFactory {

        private final HostnameVerifier hostnameVerifier = new DefaultHostnameVerifier();

        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket sock = socket != null ? socket : createSocket(context);
            try {
                if (localAddress != null) {
                    sock.bind(localAddress);
                }
                sock.connect(remoteAddress, connectTimeout);
                // The certificate is later checked against the host name from the URL, not against
                // the resolved address.
                return createLayeredSocket(sock, host.getHostName(), remoteAddress.getPort(), context);
            } catch (IOException e) {
                // Closes the socket when bind, connect or handshake fails, then rethrows, so it is
                // not left open.
                sock.close();
                throw e;
            }
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // Uses the platform default SSL socket factory; autoClose true means closing the TLS
            // socket also closes the plain one beneath it.
            SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            // Handshaking explicitly makes a failed handshake throw here, and it gives the session
            // whose certificate is checked next.
            sslSocket.startHandshake();
            if (!hostnameVerifier.verify(target, sslSocket.getSession())) {
                sslSocket.close();
                // SSLPeerUnverifiedException is an IOException, so a name mismatch reaches the
                // handler through sendFailure.
                throw new SSLPeerUnverifiedException("Certificate does not match host " + target);
            }
            return sslSocket;
        }
    }

    /**
     * Request body that reports the bytes written to the handler's onProgress.
     */
    private static class ProgressEntity extends HttpEntityWrapper {

        private final BaseHttpResponseHandler responseHandler;

        ProgressEntity(HttpEntity entity, BaseHttpResponseHandler responseHandler) {
            super(entity);
            this.responseHandler = responseHandler;
        }

        @Override
        public void writeTo(OutputStream outStream) throws IOException {
            final long total = getContentLength();
            // A fresh counting stream for each call, so a body written twice counts again from 0.
            super.writeTo(new FilterOutputStream(outStream) {
                private long written;

                // Overridden because FilterOutputStream's own version writes one byte at a time
                // through write(int), which would report progress for every byte.
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                    written += len;
                    // Reports the running total after each block, e.g. an 8192-byte body written
                    // as two 4096-byte blocks gives (4096, 8192) then (8192, 8192).
                    responseHandler.onProgress((int) written, (int) total);
                }

                @Override
                public void write(int b) throws IOException {
                    out.write(b);
                    written++;
                    responseHandler.onProgress((int) written, (int) total);
                }
            });
        }
    }
}
