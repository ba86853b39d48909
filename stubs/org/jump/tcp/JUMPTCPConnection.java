/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump.tcp;

import com.galnovex.uap.sns.protocol.JumpEventListener;
import com.galnovex.uap.sns.protocol.JumpReader;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.StreamEndPacket;
import com.galnovex.uap.sns.protocol.packet.auth.AuthPacket;
import com.galnovex.uap.sns.protocol.packet.error.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.error.StreamErrorPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;

import org.jump.ConnectionConfiguration;
import org.jump.ConnectionListener;
import org.jump.JUMPConfiguration;
import org.jump.JUMPConnection;
import org.jump.JUMPException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A JUMP connection over one TCP socket. Frames are written with the protocol encoder and read by
 * a JumpReader on its own thread.
 */
public class JUMPTCPConnection extends JUMPConnection {

    private final Object writeLock = new Object();

    private Socket socket;

    private OutputStream out;

    private JumpReader reader;

    private volatile boolean connected = false;

    private volatile boolean authenticated = false;

    private volatile String user;

    /**
     * Does no I/O; {@link #connect()} opens the socket.
     */
    public JUMPTCPConnection(ConnectionConfiguration config) {
        super(config);
    }

    @Override
    public void connect() throws IOException {
        synchronized (this) {
            if (connected) {
                return;
            }
            Socket s = new Socket();
            s.connect(new InetSocketAddress(config.getHost(), config.getPort()),
                    JUMPConfiguration.getDefaultPacketReplyTimeout());
            socket = s;
            out = s.getOutputStream();
            ReaderEvents events = new ReaderEvents();
            reader = new JumpReader(s.getInputStream(), events);
            events.ownReader = reader;
            connected = true;
            reader.startup();
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.connected(this);
        }
    }

    /**
     * Logs in with the user's token. A wrong token ends in a JUMPException whose message holds
     * the server's code (4010).
     */
    @Override
    public void login(String user, String token, String resource) throws JUMPException {
        AuthPacket auth = new AuthPacket();
        auth.setUsername(user);
        auth.setToken(token);
        auth.setResource(resource);
        authenticate(auth);
        this.user = user + "@" + config.getServiceName() + "/" + resource;
        afterLogin();
    }

    /**
     * Logs in with an auth packet that names no user; the server gives the address it chose as
     * the target of its reply.
     */
    @Override
    public void loginAnonymously() throws JUMPException {
        JumpPacket reply = authenticate(new AuthPacket());
        this.user = reply.getTo();
        afterLogin();
    }

    private JumpPacket authenticate(AuthPacket auth) throws JUMPException {
        if (!connected) {
            throw new JUMPException.NotConnectedException();
        }
        if (authenticated) {
            throw new JUMPException.AlreadyLoggedInException();
        }
        return createPacketCollectorAndSend(auth).nextResultOrThrow();
    }

    private void afterLogin() throws JUMPException.NotConnectedException {
        authenticated = true;
        if (config.isSendPresence()) {
            sendPacket(new PresencePacket());
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.authenticated(this);
        }
    }

    /**
     * Ends the stream, closes the socket and tells the listeners with connectionClosed().
     * Does nothing when not connected.
     */
    @Override
    public void disconnect() {
        synchronized (this) {
            if (!connected) {
                return;
            }
            try {
                sendPacket(new StreamEndPacket());
            } catch (JUMPException.NotConnectedException e) {
                // The socket is closed below anyway.
            }
            close();
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.connectionClosed();
        }
    }

    /**
     * Closes the connection unless it is already closed or the event comes from the reader of
     * an earlier socket, then tells the listeners with connectionClosedOnError().
     */
    private void closeOnError(JumpReader from, Exception e) {
        synchronized (this) {
            if (!connected || from != reader) {
                return;
            }
            close();
        }
        for (ConnectionListener listener : connectionListeners) {
            listener.connectionClosedOnError(e);
        }
    }

    private void close() {
        connected = false;
        authenticated = false;
        // Shut down before closing the socket, so the reader stops on the read error that follows.
        reader.shutdown();
        try {
            socket.close();
        } catch (IOException e) {
            // Nothing more to release.
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public String getUser() {
        return user;
    }

    /**
     * Writes the packet as one frame; frames of several threads never interleave.
     */
    @Override
    public void sendPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
        if (!connected) {
            throw new JUMPException.NotConnectedException();
        }
        byte[] frame = ParserFactory.getDefaultEncoder().encode(packet);
        try {
            synchronized (writeLock) {
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            throw new JUMPException.NotConnectedException(e);
        }
    }

    /**
     * Gets the events of the reader of one socket, on that reader's thread. Events of the reader
     * of an earlier socket are ignored, so they never close a newer connection.
     */
    private class ReaderEvents implements JumpEventListener {

        private JumpReader ownReader;

        @Override
        public void packetReceived(JumpPacket packet, int size) {
            if (packet != null) {
                processPacket(packet);
            }
        }

        /**
         * A read error ends the connection; a packet that cannot be decoded is skipped.
         */
        @Override
        public void exceptionCaught(Throwable cause) {
            if (cause instanceof IOException) {
                closeOnError(ownReader, (IOException) cause);
            }
        }

        @Override
        public void readerShutdown() {
            closeOnError(ownReader, new JUMPException("connection closed by the server"));
        }

        /**
         * The server's text goes into the message, e.g. "conflict" when the account logged in
         * elsewhere.
         */
        @Override
        public void onStreamError(StreamErrorPacket packet) {
            closeOnError(ownReader, new JUMPException(packet.getText() != null ? packet.getText() : String.valueOf(packet.getCode())));
        }

        @Override
        public void errorPacketReceived(ErrorPacket packet) {
            // The waiting collector already took it in packetReceived.
        }

        @Override
        public void streamEndPacketReveived() {
            closeOnError(ownReader, new JUMPException("stream ended by the server"));
        }
    }
}
