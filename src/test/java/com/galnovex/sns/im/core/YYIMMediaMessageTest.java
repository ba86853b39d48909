/*
 * Tests image, file, audio, location and share messages through the manager, the upload task and
 * the download task against the test server's file service. Each test logs in, opens peer
 * connections that receive what alice sends, and writes files with repeatable random content into
 * a JUnit temporary folder. Transferred files are compared byte for byte with the originals. The
 * content type codes used here are 4 for files, 8 for images, 64 for audio, 128 for location and
 * 256 for share. The second test covers a resumed upload, a blocked download and a download that
 * finishes a partial file. The third makes an upload fail by pointing FILE_SERVER at a closed
 * port, then resends and forwards the message.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.entity.YYFileHttpEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.MessageResUploadTask;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.im.ImServer;

/**
 * Image, file, audio, location and share messages: resources go up to the file service and come
 * down again, with cut-off uploads and downloads resumed; resending and forwarding.
 */
public class YYIMMediaMessageTest extends ImServerTestBase {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so file names can
     * repeat across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The application context comes from the singleton and is passed to the download task, which
     * uses it to find its cache directories.
     */
    private final Context context = YYIMChat.getInstance().getAppContext();

    private File file(String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        // The generator is seeded with the size, so each file's bytes are the same on every run.
        // Files of different sizes here get different contents, so a wrong file cannot match by
        // accident.
        new Random(size).nextBytes(bytes);
        File file = tmp.newFile(name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void mediaMessagesCarryUploadedResources() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        File doc = file("report.pdf", 30000);
        File photo = file("photo.jpg", 20000);
        File voice = file("voice.amr", 5000);
        File map = file("map.png", 8000);
        // Robolectric's shadow media player reports a 3000 ms duration for the voice file's path,
        // which lets the audio send read a length from the file. It arrives in the content as 3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        manager.sendFileMessage("bob", doc.getPath(), "chat");
        manager.sendImageMessage("bob", new String[]{photo.getPath()}, "chat", true, null);
        manager.sendAudioMessage("bob", voice.getPath(), "chat");
        manager.sendLocationMessage("bob", map.getPath(), "Main Street 1", 31.2, 121.5, "chat");
        manager.sendShareMessage("bob", "chat", "News", "Today", "http://img.example/1.png", "http://news.example/1", "x");

        // Messages are keyed by content type because their arrival order is not assumed. Each type
        // is sent once, so no entry overwrites another.
        Map<Integer, YYMessageContent> got = new HashMap<Integer, YYMessageContent>();
        for (int i = 0; i < 5; i++) {
            MessagePacket packet = bob.take(MessagePacket.class);
            // A null packet means fewer than five messages reached bob, and the assertion fails
            // with that label.
            assertNotNull("5 messages", packet);
            got.put(packet.getContentType(), YYMessageContent.parseMessage(packet.getContent(), packet.getContentType()));
        }
        assertEquals(3, got.get(64).getDuration());
        assertEquals("Main Street 1", got.get(128).getAddress());
        assertEquals("http://news.example/1", got.get(256).getShareUrl());
        File[] sent = {doc, photo, voice, map};
        // These codes run parallel to the sent array: doc is 4, photo is 8, voice is 64 and map is
        // 128. The share message has no file, so it is not downloaded.
        int[] types = {4, 8, 64, 128};
        for (int i = 0; i < types.length; i++) {
            YYMessageContent content = got.get(types[i]);
            MessageResDownloadTask download = new MessageResDownloadTask();
            // Each resource is fetched again by the attachment id and extension carried in the
            // message. The file at getFilePath must equal the file that was sent.
            assertTrue(download.syncDownLoad(context, content.getAttachId(), content.getFileExtension(), types[i],
                    MessageResDownloadTask.DOWNLOAD_COMPRESS));
            assertArrayEquals(Files.readAllBytes(sent[i].toPath()), Files.readAllBytes(new File(download.getFilePath()).toPath()));
        }
    }

    @Test
    public void receivedResourcesAreDownloadedAndPartialFilesResumed() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        File doc = file("big.pdf", 40000);
        MessageResUploadTask upload = new MessageResUploadTask();
        assertTrue(upload.upload(doc, "alice", "", false, false, false));
        // The download path returned by the upload serves as the attachment id in the hand-built
        // content below.
        String attachId = upload.getDownLoadPath();
        // an upload of the file that was cut off before is made again
        YYIMChatDBUtil.insertOrUpdateFileHttp(new YYFileHttpEntity("big-upload", 2, FileUtils.getFileMD5(doc)));
        // This upload passes the key of the stored record, so the task works from that record
        // instead of starting a new one. Only success and a non-null path are checked.
        MessageResUploadTask again = new MessageResUploadTask();
        assertTrue(again.upload(doc, "alice", "big-upload", false, false, false));
        assertNotNull(again.getDownLoadPath());
        // The same content, pointing at the uploaded 40000-byte file, is used for both the image
        // and the file message that bob sends.
        String content = "{\"attachId\":\"" + attachId + "\",\"fileName\":\"big.pdf\",\"fileSize\":40000,\"fileExtension\":\"pdf\"}";

        // an image is fetched as soon as it arrives
        final MessagePacket image = new MessagePacket(null, ALICE + "@127.0.0.1", AbstractMessagePacket.ContentType.IMAGE, content, true);
        bob.send(image);
        await("image fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                YYMessage message = YYIMChatDBUtil.queryMessageByPid(image.getId());
                // In these tests res_status 0 means pending, 1 means fetched and 2 means failed,
                // as the assertions below show.
                return message != null && message.getRes_status() == 1;
            }
        });
        // The received image is stored whole, all 40000 bytes, at the thumbnail path.
        assertEquals(40000, new File(YYIMChatDBUtil.queryMessageByPid(image.getId()).getRes_thumb_local()).length());

        // a file waits for the user; half of it is already on disk
        final MessagePacket file = new MessagePacket(null, ALICE + "@127.0.0.1", AbstractMessagePacket.ContentType.FILE, content, true);
        bob.send(file);
        await("file message stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return YYIMChatDBUtil.queryMessageByPid(file.getId()) != null;
            }
        });
        YYMessage message = YYIMChatDBUtil.queryMessageByPid(file.getId());
        // Unlike the image, a received file message is stored without being fetched, so its status
        // stays 0.
        assertEquals(0, message.getRes_status());
        byte[] bytes = Files.readAllBytes(doc.toPath());
        // The download task writes to the cache directory for type 4, under the attachment id plus
        // ".pdf". The test must use exactly this path for the blocking file and the partial file
        // to affect the download.
        File target = new File(YMStorageUtil.getCachePath(context, 4), attachId + ".pdf");
        // with a file where its folder should be, the download fails and says so
        assertTrue(target.getParentFile().createNewFile());
        assertFalse(new MessageResDownloadTask().syncDownLoad(context, message, MessageResDownloadTask.DOWNLOAD_COMPRESS));
        // The failed download sets the stored status to 2.
        assertEquals(2, YYIMChatDBUtil.queryMessageByPid(file.getId()).getRes_status());
        assertTrue(target.getParentFile().delete());
        // The real directory is created again so the partial file can be written into it.
        YMStorageUtil.checkDirPath(target.getParentFile());
        FileOutputStream half = new FileOutputStream(target);
        // Only the first 15000 of 40000 bytes are written. The next download has to end with a
        // file equal to the full original.
        half.write(bytes, 0, 15000);
        half.close();

        assertTrue(new MessageResDownloadTask().syncDownLoad(context, message, MessageResDownloadTask.DOWNLOAD_COMPRESS));
        assertArrayEquals(bytes, Files.readAllBytes(target.toPath()));
        message = YYIMChatDBUtil.queryMessageByPid(file.getId());
        assertEquals(1, message.getRes_status());
        // After success the message records the absolute path of the finished file.
        assertEquals(target.getAbsolutePath(), message.getRes_local());
    }

    @Test
    public void failedUploadIsResentAndSentMessageForwarded() throws Exception {
        assertEquals(-1, login());
        Peer bob = peer("bob");
        Peer carl = peer("carl");
        File doc = file("notes.txt", 12000);
        // The configured file service address is saved, so it can be put back before the resend.
        String fileServer = YYIMPreferenceConfig.getInstance().getString("FILE_SERVER", "");
        // Binding to port 0 picks a free local port, and closing the socket leaves nothing
        // listening there. The upload is then refused, while the URL still ends in the real
        // service path.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        YYIMPreferenceConfig.getInstance().setString("FILE_SERVER", "http://127.0.0.1:" + closed.getLocalPort() + ImServer.FILE_PATH);

        manager.sendFileMessage("bob", doc.getPath(), "chat");
        await("upload failed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<YYMessage> messages = YYIMChatDBUtil.queryMessages("bob");
                // The wait passes when there is exactly one message in bob's chat, its resource
                // status is 2 and its status is 1.
                return messages.size() == 1 && messages.get(0).getRes_status() == 2 && messages.get(0).getStatus() == 1;
            }
        });
        // The working address is restored before the resend, so the upload can succeed this time.
        YYIMPreferenceConfig.getInstance().setString("FILE_SERVER", fileServer);

        YYMessage failed = YYIMChatDBUtil.queryMessages("bob").get(0);
        // The resend is addressed by local row id. The packet that goes out keeps the message's
        // original packet id.
        manager.resendMessage(failed.get_id());
        MessagePacket resent = bob.take(MessagePacket.class);
        assertNotNull(resent);
        assertEquals(failed.getPid(), resent.getId());
        YYMessageContent content = YYMessageContent.parseMessage(resent.getContent(), 4);
        assertEquals("notes.txt", content.getFileName());
        awaitStatus(failed.getPid(), 2);
        assertEquals(1, YYIMChatDBUtil.queryMessageByPid(failed.getPid()).getRes_status());

        // Forwarding goes by packet id. Carl gets a new packet id but the same attachment id, and
        // alice's store gains one message in carl's chat.
        manager.forwardMessage(failed.getPid(), "carl", "chat");
        MessagePacket forwarded = carl.take(MessagePacket.class);
        assertNotNull(forwarded);
        assertEquals(content.getAttachId(), YYMessageContent.parseMessage(forwarded.getContent(), 4).getAttachId());
        assertTrue(!failed.getPid().equals(forwarded.getId()));
        assertEquals(1, YYIMChatDBUtil.queryMessages("carl").size());

        // a message whose file is already uploaded is sent again as it is
        manager.resendMessage(failed.get_id());
        MessagePacket again = bob.take(MessagePacket.class);
        assertNotNull(again);
        assertEquals(content.getAttachId(), YYMessageContent.parseMessage(again.getContent(), 4).getAttachId());
    }
}
