package org.jump.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galnovex.uap.sns.protocol.Jump;
import com.galnovex.uap.sns.protocol.packet.BasicJumpPacket;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.StreamEndPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.IQResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCInfoRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.UserSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.auth.AuthPacket;
import com.galnovex.uap.sns.protocol.packet.error.ErrorPacket;
import com.galnovex.uap.sns.protocol.packet.error.StreamErrorPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;

import org.jump.AbstractConnectionListener;
import org.jump.ConnectionConfiguration;
import org.jump.JUMPConfiguration;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the connection against a small JUMP peer on 127.0.0.1 that reads and writes frames with
 * the protocol's own reader and encoder.
 */
public class JUMPTCPConnectionTest {

    private ServerSocket server;

    private Socket peer;

    private final BlockingQueue<JumpPacket> received = new LinkedBlockingQueue<JumpPacket>();

    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    private JUMPTCPConnection connection;

    @Before
    public void setUp() throws Exception {
        JUMPConfiguration.setDefaultPacketReplyTimeout(5000);
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        connection = new JUMPTCPConnection(new ConnectionConfiguration("127.0.0.1", server.getLocalPort(), "chat-server"));
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void authenticated(JUMPConnection c) {
                events.add("authenticated");
            }

            @Override
            public void connectionClosed() {
                events.add("closed");
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                events.add("error:" + (e instanceof JUMPException) + ":" + e.getMessage());
            }
        });
        connection.connect();
        peer = server.accept();
        Thread serve = new Thread() {
            @Override
            public void run() {
                serve();
            }
        };
        serve.setDaemon(true);
        serve.start();
    }

    @After
    public void tearDown() throws Exception {
        connection.disconnect();
        peer.close();
        server.close();
        JUMPConfiguration.setDefaultPacketReplyTimeout(30 * 1000);
    }

    /**
     * Answers auth requests (token "good" passes, any other gets error 4010) and room info
     * requests; every other packet goes unanswered.
     */
    private void serve() {
        try {
            Jump jump = new Jump(peer.getInputStream());
            while (true) {
                JumpPacket packet = jump.readPacket();
                received.add(packet);
                if (packet instanceof AuthPacket) {
                    if ("good".equals(((AuthPacket) packet).getToken())) {
                        send(reply(new IQResultPacket(), packet));
                    } else {
                        ErrorPacket error = reply(new ErrorPacket(), packet);
                        error.setCode(4010);
                        error.setText("not authorized");
                        send(error);
                    }
                } else if (packet instanceof MUCInfoRequestPacket) {
                    MUCInfoResultPacket info = reply(new MUCInfoResultPacket(), packet);
                    info.setRoomname("team");
                    send(info);
                }
            }
        } catch (Exception e) {
            // The test closed the socket.
        }
    }

    private static <P extends BasicJumpPacket> P reply(P reply, JumpPacket request) {
        reply.setId(request.getId());
        return reply;
    }

    private void send(JumpPacket packet) throws IOException {
        OutputStream out = peer.getOutputStream();
        synchronized (out) {
            out.write(ParserFactory.getDefaultEncoder().encode(packet));
            out.flush();
        }
    }

    private JumpPacket nextReceived() throws InterruptedException {
        return received.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void logsInGetsRepliesAndPushedPacketsThenDisconnects() throws Exception {
        // A packet listener may wait for a reply itself: it runs off the reader thread.
        final BlockingQueue<String> rooms = new LinkedBlockingQueue<String>();
        connection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
                try {
                    MUCInfoResultPacket info = connection.createPacketCollectorAndSend(new MUCInfoRequestPacket("room")).nextResultOrThrow();
                    rooms.add(((MessagePacket) packet).getContent() + "@" + info.getRoomname());
                } catch (JUMPException e) {
                    rooms.add(e.toString());
                }
            }
        }, new JumpReplyFilter(MessagePacket.class));

        connection.login("alice.app.etp", "good", "android-v2.1");

        AuthPacket auth = (AuthPacket) nextReceived();
        assertEquals("alice.app.etp", auth.getUsername());
        assertEquals("android-v2.1", auth.getResource());
        assertTrue(nextReceived() instanceof PresencePacket);
        assertTrue(connection.isAuthenticated());
        assertEquals("alice.app.etp@chat-server/android-v2.1", connection.getUser());
        assertEquals("authenticated", events.poll(5, TimeUnit.SECONDS));

        MUCInfoResultPacket info = connection.createPacketCollectorAndSend(new MUCInfoRequestPacket("room")).nextResultOrThrow();
        assertEquals("team", info.getRoomname());

        MessagePacket message = new MessagePacket("alice.app.etp@chat-server", "hi");
        message.setFrom("bob.app.etp@chat-server/ios");
        send(message);
        assertEquals("hi@team", rooms.poll(5, TimeUnit.SECONDS));

        connection.disconnect();
        assertEquals("closed", events.poll(5, TimeUnit.SECONDS));
        assertFalse(connection.isConnected());
        JumpPacket last;
        do {
            last = nextReceived();
        } while (last != null && !(last instanceof StreamEndPacket));
        assertNotNull("the peer gets a stream end", last);
    }

    @Test
    public void wrongTokenFailsWithServerCode() throws Exception {
        try {
            connection.login("alice.app.etp", "bad", "android-v2.1");
            fail();
        } catch (JUMPException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("4010"));
        }
        assertFalse(connection.isAuthenticated());
        assertTrue(events.isEmpty());
    }

    @Test
    public void unansweredRequestTimesOut() throws Exception {
        JUMPConfiguration.setDefaultPacketReplyTimeout(300);
        try {
            connection.createPacketCollectorAndSend(new UserSearchRequestPacket("bo")).nextResultOrThrow();
            fail();
        } catch (JUMPException.NoResponseException expected) {
        }
    }

    @Test
    public void peerClosingIsReportedAsError() throws Exception {
        peer.close();
        String event = events.poll(5, TimeUnit.SECONDS);
        assertNotNull(event);
        assertTrue(event, event.startsWith("error:"));
        assertFalse(connection.isConnected());
        try {
            connection.sendPacket(new PresencePacket());
            fail();
        } catch (JUMPException.NotConnectedException expected) {
        }
    }

    @Test
    public void streamErrorCarriesServerText() throws Exception {
        StreamErrorPacket conflict = new StreamErrorPacket();
        conflict.setText("conflict");
        send(conflict);
        assertEquals("error:true:conflict", events.poll(5, TimeUnit.SECONDS));
        assertFalse(connection.isConnected());
    }
}
