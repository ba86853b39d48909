/* Stand-in replacement for the org.jump connection library, written from its callers. */
package org.jump;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageNotifyPacket;
import com.galnovex.uap.sns.protocol.parser.ParserFactory;
import com.galnovex.uap.sns.protocol.parser.rest.entity.PacketList;

import org.jump.filter.JumpReplyFilter;
import org.jump.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

/**
 * Pulls the messages that arrived while the user was offline. After each login, and whenever the
 * server sends a MessageNotifyPacket, it asks the message-version server for the packets newer
 * than the stored message version:
 * GET {MESSAGE_VERSION_SERVER}/{etpKey}/{appKey}/{userId}?version={version}&token={token},
 * answered by a JSON packet list. The packets go to the connection's packet listeners like
 * packets read from the socket, then the list's version is stored for the next pull.
 */
public class OffLineMessageManage extends PacketHandler {

    private static final String TAG = "OffLineMessageManage";

    private final ConnectionListener loginListener = new AbstractConnectionListener() {
        @Override
        public void authenticated(final JUMPConnection connection) {
            // Pulled on the listener thread, so login does not wait for it.
            connection.schedule(new Runnable() {
                @Override
                public void run() {
                    pull(connection);
                }
            }, 0, TimeUnit.SECONDS);
        }
    };

    private final PacketListener notifyListener = new PacketListener() {
        @Override
        public void processPacket(JumpPacket packet) {
            pull(getConnect());
        }
    };

    @Override
    public void monitor() {
        getConnect().addConnectionListener(loginListener);
        getConnect().addPacketListener(notifyListener, new JumpReplyFilter(MessageNotifyPacket.class));
    }

    @Override
    public void cancelMonitor() {
        getConnect().removeConnectionListener(loginListener);
        getConnect().removePacketListener(notifyListener);
    }

    /**
     * Runs on the listener thread, so the pulled packets are handled in line with the live ones.
     */
    private void pull(JUMPConnection connection) {
        YYIMSettings settings = YYIMChatManager.getInstance().getYmSettings();
        String token = YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
        if (StringUtils.isEmpty(token)) {
            return;
        }
        try {
            String url = settings.getMessageVersionServer() + "/" + settings.getEtpKey() + "/" + settings.getAppKey()
                    + "/" + YYIMSessionManager.getInstance().getUserId()
                    + "?version=" + settings.getMessageVersion() + "&token=" + URLEncoder.encode(token, "UTF-8");
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setConnectTimeout(JUMPConfiguration.getDefaultPacketReplyTimeout());
            http.setReadTimeout(JUMPConfiguration.getDefaultPacketReplyTimeout());
            String json;
            try {
                if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    YYIMLogger.d(TAG, "offline messages: http " + http.getResponseCode());
                    return;
                }
                json = read(http.getInputStream());
            } finally {
                http.disconnect();
            }
            PacketList list = ParserFactory.getDefaultDecoder().decode(json);
            for (JumpPacket packet : list.getPackets()) {
                connection.firePacketListeners(packet);
            }
            if (!StringUtils.isEmpty(list.getVersion())) {
                settings.setMessageVersion(Long.parseLong(list.getVersion()));
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, "pull offline messages failed", e);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            body.write(buffer, 0, count);
        }
        return body.toString("UTF-8");
    }
}
