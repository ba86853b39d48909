/*
 * Central chat singleton that connects the app to the messaging connection, storage and notifier.
 * init registers one listener for one-to-one, group and public-account packets, plus the handler
 * list and a receipt listener. Each incoming packet is acknowledged, filtered for own-device
 * copies, duplicates and group echoes, stored, given a background media download where needed, and
 * passed to the notifier. Sends validate content, then a pool thread stores the row, uploads any
 * media through the upload manager and sends the packet via doSendMessage, which also starts a
 * 30-second timeout for one-to-one rows. Receipts raise status only through status<=? filters. The
 * rest wraps group, user, public-account, organisation and cloud-disk requests, most on background
 * threads reporting through YYIMCallBack.
 */
package com.galnovex.sns.im.core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.core.manager.muc.ChatGroupHandler;
import com.galnovex.sns.im.core.manager.pubaccount.PubAccountHandler;
import com.galnovex.sns.im.core.manager.voip.VoipHandler;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYMessagePubContent;
import com.galnovex.sns.im.entity.YYOrgStruct;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.exception.YYIMMessageException;
import com.galnovex.sns.im.http.RequestParams;
import com.galnovex.sns.im.http.SyncHttpClient;
import com.galnovex.sns.im.http.handler.TextHttpResponseHandler;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.LocalBigImageUtil;
import com.galnovex.sns.im.util.common.MD5Util;
import com.galnovex.sns.im.util.common.YMStorageUtil;
import com.galnovex.sns.im.util.message.MessageResDownloadTask;
import com.galnovex.sns.im.util.message.MessageResUploadManage;
import com.galnovex.sns.im.util.message.MessageResUploadTask;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.sync.MUCSyncItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.PubaccountItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.PubaccountSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.PubaccountSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.sync.MUCIncrementalSyncPacket;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentRequestPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.AttachmentSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.DirectoryOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationResultPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;
import com.galnovex.uap.sns.protocol.packet.message.AbstractMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MUCMessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessagePacket;
import com.galnovex.uap.sns.protocol.packet.message.MessageReceiptsPacket;
import com.galnovex.uap.sns.protocol.packet.message.PubAccountMessagePacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPInitiatePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPResponsePacket;
import com.galnovex.uap.sns.protocol.packet.sip.SIPServerInfo;
import com.galnovex.uap.sns.protocol.util.IDMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.jump.ConnectionListener;
import org.jump.DeliveryReceiptManager;
import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.OffLineMessageManage;
import org.jump.PacketListener;
import org.jump.ReceiptReceivedListener;
import org.jump.filter.JumpPacketFilter;
import org.jump.filter.JumpReplyFilter;
import org.jump.filter.OrJumpFilter;
import org.jump.util.StringUtils;

public class YYIMChatManager {

    private final static String TAG = "YYIMChatManager";

    /**
     * Handler list shared by the whole class and filled once in the static block.
     * addPacketListeners calls monitor on each entry and removePacketListeners calls cancelMonitor
     * on each, so both walk the same list in the same order.
     */
    private static List<PacketHandler> managers = new ArrayList<PacketHandler>();

    /**
     * Built eagerly when the class loads, so getInstance always returns this same non-null object.
     */
    private static YYIMChatManager instance = new YYIMChatManager();

    /**
     * Created and started in init and shut down in logout. Every media send, resend and cloud
     * upload queues work here, so it is null until init has run.
     */
    private MessageResUploadManage resUploadManage;

    /**
     * Cached pool created in the constructor. sendMessage and resendMessage queue their runnables
     * here, so several sends from one caller can run at the same time and are not ordered among
     * themselves.
     */
    private ExecutorService sendThreadPool = null;

    static {
        managers.add(new ChatGroupHandler());
        managers.add(new OffLineMessageManage());
        managers.add(new PubAccountHandler());
        managers.add(new VoipHandler());
    }

    public static synchronized YYIMChatManager getInstance() {
        return instance;
    }

    /**
     * One listener object for the whole lifetime. This lets addMessageListener remove it before
     * adding it again, and lets removePacketListeners detach exactly the instance that was
     * registered.
     */
    private final ChatListener chatListener = new ChatListener();

    /**
     * Read only inside init, so a listener set after init has no effect until init runs again.
     */
    private ConnectionListener customerConnectionListener = null;

    /**
     * Holds the conference and password service addresses, app keys, the preview choice and the
     * public cloud-disk manager mark. The conference, password, notification and cloud-disk
     * methods read these values.
     */
    private YYIMSettings ymSettings = new YYIMSettings();

    private YYIMChatManager() {
        // The pool is the only thing the constructor sets up; everything that needs the connection
        // waits for init.
        sendThreadPool = Executors.newCachedThreadPool();
    }

    /**
     * 初始化消息管理入口
     */
    void init() {
        YYIMLogger.d(TAG, "init chat manager");
        JUMPManager xmppManager = JUMPManager.getInstance();
        // Failing fast here keeps listener registration and receipt setup from running against a
        // missing connection. A connection object must exist before init is called.
        if (xmppManager == null || xmppManager.getConnection() == null) {
            YYIMLogger.d(TAG, "connection is null!");
            throw new IllegalArgumentException("connection is null!");
        }
        // The custom listener is handed over before packet listeners are added, and only when one
        // was supplied through setConnectionListener.
        if (customerConnectionListener != null) {
            xmppManager.setChatConnectionListener(customerConnectionListener);
        }
        addPacketListeners(xmppManager.getConnection());
        // Receipts are matched to stored rows by pid, so this listener has to be in place before
        // packets sent in this session can have their rows updated.
        initDeliveryReceiptManager();
        // A new upload manager is created on each init, and logout shuts it down, so each init and
        // logout pair owns one manager.
        resUploadManage = new MessageResUploadManage();
        resUploadManage.startUp();
    }

    public void setConnectionListener(ConnectionListener connectionListener) {
        this.customerConnectionListener = connectionListener;
    }

    /**
     * Registers one receipt listener and turns the receipt state into a status number. Arrival
     * writes 2 together with the receipt date. Read writes 4 to this row and to earlier rows. Any
     * other state writes 3 the same cascading way.
     */
    private void initDeliveryReceiptManager() {
        DeliveryReceiptManager deliveryManager = DeliveryReceiptManager.getInstanceFor(JUMPManager.getInstance().getConnection());
        deliveryManager.addReceiptReceivedListener(new ReceiptReceivedListener() {
            @Override
            public void onReceiptReceived(String id, Integer state, long date) {
                // Arrival touches only the row with this pid, and only while its status is 2 or
                // lower. For example, a row already at 4 from a read receipt stays at 4 when a
                // late arrival receipt comes in.
                if (MessageReceiptsPacket.STATE_ARRIVAL.equals(state)) {
                    updateMessageState(id, Integer.valueOf(2), date);
                } else if (MessageReceiptsPacket.STATE_READED.equals(state)) {
                    // The read state uses the two-argument form. That form raises every row whose
                    // _id is at most this message's _id and whose status is at most 4. Its filter
                    // has only status and _id conditions, so earlier rows of any conversation
                    // qualify.
                    updateMessageState(id, Integer.valueOf(4));
                } else {
                    // Every state that is neither arrival nor read goes through the boolean form.
                    // It has the same _id cascade but writes through YYIMDBHandler instead of
                    // YYIMChatDBUtil.
                    updateMessageState(id, Integer.valueOf(3), false);
                }
            }
        });
    }

    /**
     * 为jumpConnection添加xmpp包监听器
     *
     * @param connection JUMPConnection
     */
    void addPacketListeners(JUMPConnection connection) {
        // Listeners are added only when the connection is not both connected and authenticated.
        // Called on an authenticated connection, this does nothing, so it only takes effect before
        // authentication completes.
        if (!connection.isConnected() || !connection.isAuthenticated()) {
            this.addMessageListener(connection);
            // The chat listener is in place before any handler from the static list starts
            // monitoring.
            for (PacketHandler manager : managers) {
                manager.monitor();
            }
        }
    }

    /**
     * 添加聊天消息监听
     *
     * @param connection JUMPConnection
     */
    private void addMessageListener(JUMPConnection connection) {
        // Removing first means repeated calls leave a single registration, instead of handing each
        // packet to processMessage twice.
        connection.removePacketListener(chatListener);
        // The combined filter accepts one-to-one, group and public-account message packets.
        // Packets of any other kind never reach chatListener.
        JumpPacketFilter chatFilter = new JumpReplyFilter(MessagePacket.class);
        JumpPacketFilter chatOrMucFilter = new OrJumpFilter(chatFilter, new JumpReplyFilter(MUCMessagePacket.class));
        JumpPacketFilter allChatFilter = new OrJumpFilter(chatOrMucFilter, new JumpReplyFilter(PubAccountMessagePacket.class));
        connection.addPacketListener(chatListener, allChatFilter);
    }


    /**
     * 发送文字消息
     *
     * @param to        消息接收者
     * @param content   消息内容
     * @param chat_type 消息类型
     */
    public void sendTextMessage(String to, String content, String chat_type) {
        // With a null callback, validation and send failures of this text are only logged or
        // dropped.
        sendTextMessage(to, content, chat_type, null);
    }

    /**
     * 发送文字消息 (异步)
     *
     * @param to         消息接收者
     * @param content    消息内容
     * @param chat_type  消息类容
     * @param ymCallBack 结果返回回调
     */
    public void sendTextMessage(String to, String content, String chat_type, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendTextMessage");
        // Null or empty text is ignored and no callback is called, so a caller waiting on
        // ymCallBack hears nothing.
        if (!TextUtils.isEmpty(content)) {
            // Type 2 is the content type both text overloads use. combineToMessagePacket later
            // passes it to ContentType.valueOf when building the packet.
            YYMessageContent chatContent = new YYMessageContent(content, 2);
            sendMessage(to, chatContent, chat_type, ymCallBack);
        }
    }

    /**
     * 发送文字消息 (异步)
     *
     * @param to         消息接收者
     * @param content    消息内容
     * @param chat_type  消息类容
     * @param atUser     消息at的用户
     * @param ymCallBack 结果返回回调
     */
    public void sendTextMessage(String to, String content, String chat_type, List<String> atUser, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendTextMessage");
        if (!TextUtils.isEmpty(content)) {
            YYMessageContent chatContent = new YYMessageContent(content, 2);
            // A null or empty mention list leaves the content without at-users, exactly like the
            // overload that has no atUser parameter.
            if (atUser != null && atUser.size() > 0) {
                chatContent.setAtUser(atUser);
            }
            sendMessage(to, chatContent, chat_type, ymCallBack);
        }
    }

    /**
     * 发送图片消息 默认压缩640*640
     *
     * @param to         消息接收者
     * @param imagePaths 图片地址
     * @param chat_type  消息类容
     */
    public void sendImageMessage(String to, final String[] imagePaths, String chat_type) {
        sendImageMessage(to, imagePaths, chat_type, null);
    }

    /**
     * 发送图片消息
     *
     * @param to         消息接收者
     * @param imagePaths 图片地址
     * @param chat_type  消息类容
     * @param isOriginal 是否原图发送
     */
    public void sendImageMessage(String to, final String[] imagePaths, String chat_type, boolean isOriginal) {
        sendImageMessage(to, imagePaths, chat_type, isOriginal, null);
    }

    /**
     * 发送图片消息 (异步) 默认压缩640*640
     *
     * @param to         消息接收者
     * @param imagePaths 图片地址
     * @param chat_type  消息类容
     * @param ymCallBack 结果返回回调
     */
    public void sendImageMessage(String to, final String[] imagePaths, String chat_type, YYIMCallBack ymCallBack) {
        // Defaults to compressed sending, so images go through the 640 by 640 branch below rather
        // than being copied as they are.
        sendImageMessage(to, imagePaths, chat_type, false, ymCallBack);
    }

    /**
     * 发送图片消息 (异步)
     *
     * @param to         消息接收者
     * @param imagePaths 图片地址
     * @param chat_type  消息类容
     * @param isOriginal 是否原图发送
     * @param ymCallBack 结果返回回调
     */
    public void sendImageMessage(final String to, final String[] imagePaths,
                                 final String chat_type, final boolean isOriginal, final YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendImageMessage");
        // A null or empty array sends nothing and calls no callback.
        if (imagePaths != null && imagePaths.length > 0) {
            // One background thread handles the whole batch in array order, keeping decoding,
            // copying and compressing off the caller's thread. Each finished image is then queued
            // to the send pool through sendMessage.
            new Thread() {
                @Override
                public void run() {
                    for (int i = 0; i < imagePaths.length; i++) {
                        String imagePath = imagePaths[i];
                        // Empty entries are skipped but still use up their index, so the dateline
                        // offsets below stay tied to the array position.
                        if (!TextUtils.isEmpty(imagePath)) {
                            YYMessageContent chatContent = new YYMessageContent(8);
                            // Adding the loop index gives every image in the batch a distinct,
                            // increasing dateline. Three images built at the same base get base,
                            // base+1 and base+2. YMMessageSendThread later stores this value as
                            // the row date, which keeps the images in order.
                            chatContent.setDateline(chatContent.getDateline() + i);
                            chatContent.setOriginal(isOriginal ? 1 : 0);

                            if (isOriginal) {
                                // The suffix is everything after the last dot, so
                                // /sdcard/a/pic.jpeg gives jpeg. The copy is stored in the app
                                // image folder under a random UUID name, so the sent file no
                                // longer depends on the caller's path.
                                int index = imagePath.lastIndexOf(".") + 1;
                                String suffix = imagePath.substring(index);
                                File file = new File(YMStorageUtil.getImagePath(YYIMChat.getInstance().getAppContext()), UUID.randomUUID().toString() + "." + suffix);
                                FileUtils.copyFile(imagePath, file.getPath());
                                chatContent.setLocalFilePath(file.getPath());
                                chatContent.setOriginal(1);
                            } else {
                                int index = imagePath.lastIndexOf(".") + 1;
                                String suffix = imagePath.substring(index);
                                File file = new File(YMStorageUtil.getImagePath(YYIMChat.getInstance().getAppContext()), UUID.randomUUID().toString() + "." + suffix);
                                // The picture is decoded with 640 and 640 passed as the size
                                // limits. When the degree read from the file is positive it is
                                // rotated, and the result is compressed into the new file.
                                Bitmap curImageBitmap = LocalBigImageUtil.getBitmapFromFile(imagePath, 640, 640);
                                int degree = LocalBigImageUtil.readPictureDegree(imagePath);
                                if (degree > 0) {
                                    curImageBitmap = LocalBigImageUtil.rotateBitmap(curImageBitmap, degree);
                                }
                                FileUtils.compressBmpToFile(curImageBitmap, file);
                                // Recycling right after compression frees the bitmap memory before
                                // the next image in the loop is decoded. The null check covers a
                                // decode that produced no bitmap.
                                if (curImageBitmap != null) {
                                    curImageBitmap.recycle();
                                }
                                chatContent.setLocalFilePath(file.getPath());
                                chatContent.setOriginal(0);
                            }
                            // Each image becomes its own message, so a single callback can be
                            // called once for every image in the array.
                            sendMessage(to, chatContent, chat_type, ymCallBack);
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * 发送声音消息
     *
     * @param to        消息接收者
     * @param localPath 声音消息的本地地址
     * @param chat_type 消息类容
     */
    public void sendAudioMessage(String to, String localPath, String chat_type) {
        sendAudioMessage(to, localPath, chat_type, null);
    }

    /**
     * 发送声音消息 (异步)
     *
     * @param to         消息接收者
     * @param audioPath  声音消息的本地地址
     * @param chat_type  消息类容
     * @param ymCallBack 结果返回回调
     */
    public void sendAudioMessage(String to, String audioPath, String chat_type, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendAudioMessage");
        // An empty path is ignored and no callback is called.
        if (!TextUtils.isEmpty(audioPath)) {
            YYMessageContent chatContent = new YYMessageContent(64);
            chatContent.setLocalFilePath(audioPath);
            try {
                // MediaPlayer is used only to read the recording's length, and it is released
                // before the message is sent.
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                // getDuration is in milliseconds and the division is integer division. So 1500 ms
                // gives 1 and 900 ms gives 0, and 0 is rejected as too short with error 5001.
                int duration = (int) Math.ceil((mediaPlayer.getDuration()) / 1000);
                mediaPlayer.release();
                if (duration <= 0) {
                    ymCallBack.onError(5001, "too short!");
                    return;
                }
                chatContent.setDuration(duration);
            } catch (Exception e) {
                YYIMLogger.d(TAG, e);
                return;
            }
            sendMessage(to, chatContent, chat_type, ymCallBack);
        }
    }

    /**
     * 发送地理位置消息
     *
     * @param to           消息接收者
     * @param locationPath 地理位置消息图片的本地地址
     * @param address      地理位置的地点名称
     * @param latitude     纬度
     * @param longitude    经度
     * @param chat_type    消息类容
     */
    public void sendLocationMessage(String to, String locationPath, String address, Double latitude, Double longitude, String chat_type) {
        sendLocationMessage(to, locationPath, address, latitude, longitude, chat_type, null);
    }

    /**
     * 发送地理位置消息 (异步)
     *
     * @param to           消息接收者
     * @param locationPath 地理位置消息图片的本地地址
     * @param address      地理位置的地点名称
     * @param latitude     纬度
     * @param longitude    经度
     * @param chat_type    消息类容
     * @param ymCallBack   结果返回回调
     */
    public void sendLocationMessage(String to, String locationPath, String address, Double latitude, Double longitude, String chat_type, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendLocationMessage");
        // Only the local map image path is required. Address and coordinates may be null and are
        // set on the content as given.
        if (!StringUtils.isEmpty(locationPath)) {
            YYMessageContent chatContent = new YYMessageContent(128);
            chatContent.setLocalFilePath(locationPath);
            chatContent.setAddress(address);
            chatContent.setLatitude(latitude);
            chatContent.setLongitude(longitude);
            sendMessage(to, chatContent, chat_type, ymCallBack);
        }
    }

    /**
     * 发送文件消息
     *
     * @param to         消息接收者
     * @param filePath   文件地址
     * @param chat_type  消息类容
     */
    public void sendFileMessage(String to, String filePath, String chat_type) {
        sendFileMessage(to, filePath, chat_type, null);
    }

    /**
     * 发送文件消息 (异步)
     *
     * @param to         消息接收者
     * @param filePath   文件地址
     * @param chat_type  消息类容
     * @param ymCallBack 结果返回回调
     */
    public void sendFileMessage(String to, String filePath, String chat_type, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "sendFileMessage");
        // The file's name, size and extension are not filled in here; YMMessageSendThread adds
        // them after checking that the file exists.
        if (!TextUtils.isEmpty(filePath)) {
            YYMessageContent chatContent = new YYMessageContent(4);
            chatContent.setLocalFilePath(filePath);
            sendMessage(to, chatContent, chat_type, ymCallBack);
        }
    }

    /**
     * 发送分享链接
     *
     * @param to            接收者
     * @param chat_type     聊天类型
     * @param shareTitle    分享标题
     * @param shareDesc     分享内容描述
     * @param shareImageUrl 分享图标
     * @param shareUrl      分享链接
     * @param extend        扩展字段。可以用于存储任何字符串类型的属性值
     */
    public void sendShareMessage(final String to, final String chat_type, String shareTitle,
                                 String shareDesc, String shareImageUrl, String shareUrl, String extend) {
        sendShareMessage(to, chat_type, shareTitle, shareDesc, shareImageUrl, shareUrl, extend, null);
    }

    /**
     * 发送分享链接 (异步)
     *
     * @param to            接收者
     * @param chat_type     聊天类型
     * @param shareTitle    分享标题
     * @param shareDesc     分享内容描述
     * @param shareImageUrl 分享图标
     * @param shareUrl      分享链接
     * @param extend        扩展字段。可以用于存储任何字符串类型的属性值
     * @param ymCallBack    结果回调
     */
    public void sendShareMessage(final String to, final String chat_type, String shareTitle,
                                 String shareDesc, String shareImageUrl, String shareUrl, String extend, YYIMCallBack ymCallBack) {
        // A share message needs only its URL. Title, description, image and extend may be empty
        // and are copied into the content unchanged.
        if (!TextUtils.isEmpty(shareUrl)) {
            YYMessageContent chatContent = new YYMessageContent(256);
            chatContent.setShareDesc(shareDesc);
            chatContent.setExtend(extend);
            chatContent.setShareImageUrl(shareImageUrl);
            chatContent.setShareTitle(shareTitle);
            chatContent.setShareUrl(shareUrl);
            sendMessage(to, chatContent, chat_type, ymCallBack);
        }
    }

    /**
     * 发送消息
     *
     * @param chatGroupId 父级 id
     * @param content     内容实体
     * @param chat_type   消息类容
     */
    public void sendMessage(String chatGroupId, String chat_type, YYMessageContent content) {
        // The argument order differs from the four-argument overload: here chat_type comes before
        // content.
        sendMessage(chatGroupId, content, chat_type, null);
    }

    /**
     * 发送消息 (异步)
     *
     * @param to         父级 id
     * @param content    内容实体
     * @param chat_type  消息类容
     * @param ymCallBack 结果返回回调
     */
    public void sendMessage(String to, YYMessageContent content, String chat_type, YYIMCallBack ymCallBack) {
        try {
            // The check runs on the caller's thread, so invalid content is rejected before any row
            // is written or any pool thread is used.
            YYMessageContent.check(content);
        } catch (YYIMMessageException e) {
            if (ymCallBack != null) {
                // The error number comes from the exception. asyncCallback delivers it on a new
                // thread rather than on the caller's stack.
                asyncCallback(ymCallBack, e.getErrno(), e.getMessage());
            }
            return;
        }
        // Everything after validation happens in YMMessageSendThread on the pool: building the
        // row, storing it, uploading media and sending.
        sendThreadPool.execute(new YMMessageSendThread(to, content, chat_type, ymCallBack));
    }

    /**
     * 重发消息
     *
     * @param _id Integer
     */
    public void resendMessage(Integer _id) {
        YYIMLogger.v(TAG, "resendMessage");
        // A null id does nothing, and an id with no stored row also does nothing.
        if (_id == null) {
            return;
        }
        YYMessage message = YYIMChatDBUtil.queryMessageById(_id);
        if (message != null) {
            // Resends are queued with a null callback, so their outcome shows only through the
            // stored status and res_status.
            sendThreadPool.execute(new YMMessageResendThread(message, null));
        }
    }

    /**
     * 合成报文格式用于发送消息
     *
     * @param entity 消息实体
     * @return AbstractMessagePacket
     */
    private AbstractMessagePacket combineToMessagePacket(YYMessage entity) {
        // When the packet is a MessagePacket for a non-group entity, this flag switches on
        // delivery receipts.
        boolean receiptsdef = true;
        String to;
        // The target address is chosen in a fixed order: group, anonymous id, own account, public
        // account, then plain user. An own-account target keeps its resource, so your own bare id
        // with resource pc becomes the processed id followed by /pc.
        if (entity.isGroupChat()) {
            to = JUMPHelper.processChatGroupId(entity.getToId());
        } else if (JUMPHelper.isAnonymousId(entity.getToId())) {
            to = JUMPHelper.processAnonyousUser(entity.getToId());
        } else if (JUMPHelper.isOwn(entity.getToId())) {
            to = JUMPHelper.processUserId(StringUtils.parseBareName(entity.getToId()));
            String res = StringUtils.parseResource(entity.getToId());
            if (!TextUtils.isEmpty(res)) {
                to += "/" + res;
            }
        } else if ("pubaccountchat".equals(entity.getChat_type())) {
            to = JUMPHelper.processPubAccountId(entity.getToId());
        } else {
            to = JUMPHelper.processUserId(entity.getToId());
        }

        String from;
        // The sender is only ever processed as anonymous or as a plain user; the group and
        // public-account forms are used only for the target.
        if (JUMPHelper.isAnonymousId(entity.getFromId())) {
            from = JUMPHelper.processAnonyousUser(entity.getFromId());
        } else {
            from = JUMPHelper.processUserId(entity.getFromId());
        }

        AbstractMessagePacket message;
        // Only groupchat builds a MUCMessagePacket, whose constructor takes no sender and no
        // receipt flag. Every other chat type, including pubaccountchat and systemchat, builds a
        // MessagePacket.
        switch (entity.getChat_type()) {
            case "groupchat":
                message = new MUCMessagePacket(to,
                        AbstractMessagePacket.ContentType.valueOf(entity.getType().intValue()),
                        entity.getMessage());
                break;
            case "chat":
                message = new MessagePacket(from, to,
                        AbstractMessagePacket.ContentType.valueOf(entity.getType().intValue()),
                        entity.getMessage(), entity.isGroupChat() ? false : receiptsdef);
                break;
            default:
                message = new MessagePacket(from, to,
                        AbstractMessagePacket.ContentType.valueOf(entity.getType().intValue()),
                        entity.getMessage(), entity.isGroupChat() ? false : receiptsdef);
                break;
        }

        // Using the stored pid as the packet id is what lets receipts find this row by pid. With
        // no pid, the packet keeps the id it was built with.
        if (!TextUtils.isEmpty(entity.getPid())) {
            message.setId(entity.getPid());
        }

        return message;
    }


    /**
     * 执行消息发送
     *
     * @param uri        Uri
     * @param entity     YYMessage
     * @param ymCallBack YYIMCallBack
     */
    private void doSendMessage(final Uri uri, final YYMessage entity, YYIMCallBack ymCallBack) {
        // Failure is the only outcome this method reports to ymCallBack; a successful send does
        // not call it.
        final AbstractMessagePacket message = combineToMessagePacket(entity);
        try {
            JUMPManager.getInstance().getConnection().sendPacket(message);
            // Only non-group messages get the timeout. YMMessageSendThread stores new group rows
            // with status 2, not the 0 that the timeout matches.
            if (!entity.isGroupChat()) {
                // 30秒后仍处于发送中的消息置为失败
                JUMPManager.getInstance().getConnection().schedule(new Runnable() {
                    @Override
                    public void run() {
                        // Because of the status=0 condition, a row that a receipt has already
                        // raised, say to 2, is left alone. Only a row still at 0 after 30 seconds
                        // becomes 1.
                        ContentValues values = new ContentValues();
                        values.put("status",
                                Integer.valueOf(1));
                        YYIMChatDBUtil.updateMessage(
                                uri,
                                values,
                                "status=?",
                                new String[]{String
                                        .valueOf(0)});
                    }
                }, 30, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
            // Any exception while sending marks the row with status 1 straight away and reports
            // error 1001, with the exception text, on another thread.
            updateMessageState(uri, Integer.valueOf(1));
            if (ymCallBack != null) {
                asyncCallback(ymCallBack, 1001, e.getMessage());
            }
        }
    }

    /**
     * 消息已读状态回执
     *
     * @param pid        String
     * @param fromUserId String
     */
    private void sendReceiptReaded(final String pid, final String fromUserId) {
        // The read receipt is sent on its own thread, so a slow send does not delay the getMessage
        // call that triggered it. Send errors are only logged.
        new Thread() {
            public void run() {
                // The receipt is addressed to the processed id of the other party and carries the
                // read state. It passes null in the slot where sendMessageReceiptsPacket passes an
                // empty string.
                MessageReceiptsPacket receipts = new MessageReceiptsPacket(pid,
                        null, fromUserId,
                        MessageReceiptsPacket.STATE_READED);
                try {
                    JUMPManager.getInstance().getConnection().sendPacket(receipts);
                } catch (Exception e) {
                    YYIMLogger.d(TAG, e);
                }
            }
        }.start();
    }

    /**
     * 异步回调
     *
     * @param ymCallBack YYIMCallBack
     * @param errno      int
     * @param errmsg     String
     */
    private void asyncCallback(final YYIMCallBack ymCallBack, final int errno, final String errmsg) {
        // Only onError is delivered this way. Because it runs on a new thread, the callback may
        // run after the caller has already returned.
        if (ymCallBack != null) {
            new Thread() {
                public void run() {
                    ymCallBack.onError(errno, errmsg);
                }
            }.start();
        }
    }


    /**
     * 创建群组
     *
     * @param name 群组名称
     * @return 返回群组 id
     */
    public String createChatGroup(String name) {
        YYIMLogger.v(TAG, "createChatGroup");
        // This call blocks: the provider runs on the caller's thread with an empty invite list,
        // and the id it returns is handed straight back.
        return YYIMProviderHandler.getInstance().getChatGroupProvider().addChatGroup(name, new ArrayList<String>());
    }

    /**
     * 创建群组
     *
     * @param name        群组名称
     * @param invites     成员列表
     * @param yyimCallBack 返回群组Id
     */
    public void createChatGroupAndInvite(final String name, final List<String> invites, final YYIMCallBack yyimCallBack) {
        new Thread() {
            public void run() {
                // Validation happens on the background thread, so even an empty name is reported
                // through onError rather than at once. The empty name, the empty invite list and a
                // failed create all use error 1002.
                if (TextUtils.isEmpty(name)) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(1002, "房间名字不能为空");
                    }
                } else if (invites.size() <= 0) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(1002, "邀请列表不能为空");
                    }
                } else {
                    String chatGroupId = YYIMProviderHandler.getInstance().getChatGroupProvider().addChatGroup(name, invites);
                    // An empty group id from the provider is treated as a failed create.
                    if (!TextUtils.isEmpty(chatGroupId)) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(chatGroupId);
                        }
                    } else if (yyimCallBack != null) {
                        yyimCallBack.onError(1002, "创建房间失败");
                    }
                }
            }
        }.start();
    }


    /**
     * 修改群组名称
     *
     * @param chatGroupId  会话分组唯一标识（必填）
     * @param chatGroupName 会话分组名字
     * @param yyimCallBack  YYIMCallBack
     */
    public void renameChatGroup(final String chatGroupId, final String chatGroupName, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                YYIMLogger.v(TAG, "renameChatGroup");
                try {
                    // Exceptions map to fixed codes: no response gives 2000, not connected gives
                    // 4001, and anything else gives 0 with the exception message. The user, group
                    // and search methods below repeat this same mapping.
                    YYIMProviderHandler.getInstance().getChatGroupProvider().reNameChatGroup(chatGroupId, chatGroupName);
                    if (yyimCallBack != null) {
                        yyimCallBack.onSuccess(null);
                    }
                } catch (JUMPException.NoResponseException e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(2000, "服务器未响应");
                    }
                } catch (JUMPException.NotConnectedException e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(4001, "未连接");
                    }
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(0, e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 邀请用户进入群组
     *
     * @param chatGroupId  群id
     * @param invitationId 被邀请用户Id
     */
    public boolean invitationUser(String chatGroupId, List<String> invitationId, String invitationMsg) {
        YYIMLogger.v(TAG, "invitationUser");
        // This call blocks and returns the member provider's boolean unchanged.
        return YYIMProviderHandler.getInstance().getChatGroupMemberProvider().addGroupMember(invitationId, invitationMsg, chatGroupId);
    }

    /**
     * 异步邀请
     *
     * @param chatGroupId    chatGroupId
     * @param invitationId   invitationId
     * @param invitationMsg  invitationMsg
     * @param yyimCallBack    yyimCallBack
     */
    public void asyInvitatUser(final String chatGroupId, final List<String> invitationId, final String invitationMsg,
                               final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Any false result is reported as 4001 with the not-connected text, whatever made
                // the provider return false.
                boolean invited = invitationUser(chatGroupId, invitationId, invitationMsg);
                if (invited) {
                    if (null != yyimCallBack) {
                        yyimCallBack.onSuccess(null);
                    }
                } else {
                    if (null != yyimCallBack) {
                        yyimCallBack.onError(4001, "未连接");
                    }
                }
            }
        }.start();
    }

    /**
     * 离开群组
     *
     * @param chatGroupId 群id
     */
    public void leaveChatGroup(final String chatGroupId, final YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "leaveChatGroup");
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Leaving goes through the provider's deleteChatGroup. As with the invite, any
                // false result is reported as 4001.
                boolean result = YYIMProviderHandler.getInstance().getChatGroupProvider().deleteChatGroup(chatGroupId);
                if (result) {
                    if (null != yyimCallBack) {
                        yyimCallBack.onSuccess(null);
                    }
                } else {
                    if (null != yyimCallBack) {
                        yyimCallBack.onError(4001, "未连接");
                    }
                }
            }
        }.start();
    }

    /**
     * 获取本地用户信息
     *
     * @param userId String
     * @return 用户信息
     */
    public YYUser queryUser(String userId) {
        // loadUser calls this after its refresh to build the value it passes to onSuccess.
        return YYIMProviderHandler.getInstance().getUserProvider().queryUser(userId);
    }

    /**
     * 加载用户信息
     *
     * @param userId       String
     * @param yyimCallBack 加载结果回调
     */
    public void loadUser(final String userId, final YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "loadUser:" + userId);
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The provider returns an error number. A value of 0 or more goes to onError with
                // an empty message, and a negative value means success. For example, -1 makes the
                // thread read the user back with queryUser and pass it to onSuccess.
                int errno = YYIMProviderHandler.getInstance().getUserProvider().loadUser(userId);
                if (yyimCallBack != null && errno >= 0) {
                    yyimCallBack.onError(errno, "");
                } else {
                    if (yyimCallBack != null) {
                        YYUser user = queryUser(userId);
                        yyimCallBack.onSuccess(user);
                    }
                }
            }
        }.start();
    }

    /**
     * 用户查询
     *
     * @param key        String
     * @param yyimCallBack 查询结果回调
     */
    public void searchUserByKey(final String key, final YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "searchUserByKey");
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<YYSearchEntity> list = YYIMProviderHandler.getInstance().getUserProvider().searchUserByKey(key);
                    // A null or empty search result is reported as error 1010 instead of as an
                    // empty success list.
                    if (list == null || list.size() <= 0) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(1010, "未查到数据");
                        }
                    } else {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(list);
                        }
                    }
                } catch (JUMPException.NoResponseException e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(2000, "服务器未响应");
                    }
                } catch (JUMPException.NotConnectedException e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(4001, "未连接");
                    }
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(0, e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 更新用户
     *
     * @param user         YYUser
     * @param yyimCallBack 更新结果回调
     */
    public void updateUser(final YYUser user, final YYIMCallBack yyimCallBack) {
        YYIMLogger.v(TAG, "updateUser");
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // onSuccess receives null. Failures use the same code mapping as
                    // renameChatGroup and log an update-failed message.
                    YYIMProviderHandler.getInstance().getUserProvider().updateUser(user);
                    if (yyimCallBack != null) {
                        yyimCallBack.onSuccess(null);
                    }
                } catch (JUMPException.NoResponseException e) {
                    YYIMLogger.d(TAG, "update User faild!", e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(2000, "服务器未响应");
                    }
                } catch (JUMPException.NotConnectedException e) {
                    YYIMLogger.d(TAG, "update User faild!", e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(4001, "未连接");
                    }
                } catch (Exception e) {
                    YYIMLogger.d(TAG, "update User faild!", e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(0, e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 拉群组
     */
    public void loadChatGroups() {
        YYIMLogger.v(TAG, "loadChatGroups");
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Fire and forget: there is no callback and the returned groups are discarded
                // here. afterLogin makes the same provider call.
                YYIMProviderHandler.getInstance().getChatGroupProvider().getChatGroups();
            }
        }.start();
    }


    /**
     * Passes packets from the connection to processMessage. The filter in addMessageListener
     * already narrows what arrives, and the instanceof check drops anything that is not a message
     * packet.
     */
    private class ChatListener implements PacketListener {
        /**
         * 处理消息
         *
         * @param packet JumpPacket
         * @throws JUMPException.NotConnectedException
         */
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            if (packet instanceof AbstractMessagePacket) {
                processMessage((AbstractMessagePacket) packet);
            }
        }
    }

    /**
     * 处理消息
     *
     * @param packet AbstractMessagePacket
     */
    private void processMessage(AbstractMessagePacket packet) {

        String content = packet.getContent();

        // 不处理空消息
        if (!TextUtils.isEmpty(content)) {
            // The delivery receipt goes out before the own-device, duplicate and echo filters run.
            // So a packet that asks for a receipt is acknowledged even if it is dropped below.
            this.sendMessageReceiptsPacket(packet);
            String fromId = packet.getFrom();
            String res = "";
            // Anonymous senders are stored as their bare name with /ANONYMOUS appended, so every
            // resource of one anonymous sender maps to one id.
            if (JUMPHelper.isAnonymousId(fromId)) {
                fromId = StringUtils.parseBareName(fromId) + "/ANONYMOUS";
            } else if (JUMPHelper.isOwn(fromId)) {
                // 多端消息过滤
                res = StringUtils.parseResource(fromId);
                if (res.contains("android")) { // 自己发的消息
                    return;
                }
                // Own-account messages from resources without android in the name are kept. Their
                // resource is saved in res and the sender is reduced to the bare name.
                fromId = StringUtils.parseBareName(fromId);
            }

            // A packet counts as a duplicate only when it has an id and the database already holds
            // a received message with that pid from the same sender. Packets without an id are
            // always stored.
            if (!StringUtils.isEmpty(packet.getId()) && checkDuplicate(packet.getId(), fromId)) {
                YYIMLogger.d(TAG, "重复包过滤 pid :" + packet.getId() + "  fromId :" + fromId + " content:" + content);
            } else {
                // The raw content string is stored as the message body, while the parsed form
                // supplies the type and the mentioned users.
                YYMessageContent chatContent = YYMessageContent.parseMessage(content, packet.getContentType());

                final YYMessage entity = new YYMessage();
                entity.setPid(packet.getId());
                entity.setToId(YYIMSessionManager.getInstance().getUserId());
                entity.setDirection(YYMessage.DIRECTION_RECEIVE);
                entity.setMessage(content);
                entity.setType(chatContent.getType());
                entity.setRes(res);

                if (chatContent.getAtUser() != null) {
                    // A mention matches when its id contains the own user id. The flag is set at
                    // the first match and the loop stops there.
                    for (String id : chatContent.getAtUser()) {
                        if (id.contains(YYIMSessionManager.getInstance().getUserId())) {
                            entity.setAt(1);
                            break;
                        }
                    }
                }

                // 处理系统消息
                if (JUMPHelper.isSystemChat(fromId)) {
                    // System senders are stored as the fixed id IM with chat type systemchat,
                    // whatever the packet class.
                    entity.setFromId("IM");
                    entity.setChat_type("systemchat");
                } else {
                    // For non-system senders the packet class alone decides the chat type, and
                    // each branch stores the bare id of the from address.
                    if (packet instanceof MessagePacket) {
                        entity.setFromId(JUMPHelper.getBareId(fromId));
                        entity.setChat_type("chat");
                    } else if (packet instanceof MUCMessagePacket) {
                        entity.setFromId(JUMPHelper.getBareId(fromId));
                        entity.setChat_type("groupchat");
                    } else if (packet instanceof PubAccountMessagePacket) {
                        entity.setFromId(JUMPHelper.getBareId(fromId));
                        entity.setChat_type("pubaccountchat");
                    }
                }
                entity.setDate(packet.getDateline());
                // 处理群组消息
                if (packet instanceof MUCMessagePacket) {
                    // In a group packet the resource names the member who spoke. Everything from
                    // the first dot on is cut, so u42.app becomes u42. A resource that starts with
                    // a dot (index 0) is kept whole.
                    String roster = StringUtils.parseResource(packet.getFrom());
                    int index = roster.indexOf(".");
                    if (index > 0) {
                        roster = roster.substring(0, index);
                    }
                    // 过滤群组消息回显
                    if (YYIMSessionManager.getInstance().getAccount()
                            .equals(roster)
                            || YYIMSessionManager.getInstance().getFullAccount()
                            .equals(roster)
                            || YYIMSessionManager.getInstance().getUserId()
                            .equals(roster)) {
                        return;
                    }
                    // For group rows, oppoId holds the member parsed from the resource, while
                    // fromId holds the bare id of the group packet's from address.
                    entity.setOppoId(roster);
                } else {
                    entity.setOppoId(JUMPHelper.getBareId(fromId));
                }
                // Every new received row starts at status 0. getMessage later looks for received
                // rows still at 0 when it sends a read receipt.
                entity.setStatus(0);
                // The content type picks the storage path. Types 64, 8, 16, 32 and 128 are stored
                // with res_status 3 and start a download task. Type 4 is stored with res_status 0
                // and no download. Every other type is only stored.
                switch (chatContent.getType()) {
                    case 64: {
                        // Type 64 has no break. It sets specific_status 0, which updateAudioReaded
                        // later changes to 10, and then falls through into the download branch.
                        entity.setSpecific_status(0);
                    }
                    case 8:
                    case 16:
                    case 32:
                    case 128: {
                        entity.setRes_status(3);
                        // The row is stored first so the download task receives its uri and can
                        // write res_status and the local path when it finishes.
                        Uri uri = YYIMChatDBUtil.addMessageToDB(entity);
                        ResourceDownloadTask resourceDownloadTask = new ResourceDownloadTask();
                        resourceDownloadTask.execute(entity, uri);
                        break;
                    }
                    case 4: {
                        entity.setRes_status(0);
                        YYIMChatDBUtil.addMessageToDB(entity);
                        break;
                    }
                    default: {
                        YYIMChatDBUtil.addMessageToDB(entity);
                    }
                }
                // Every message that gets past the filters is passed to the notifier, including
                // system and group messages.
                notifyMessage(entity);
            }
        }
    }


    /**
     * Acknowledges delivery on a new thread, but only when the incoming packet asks for receipts.
     * The receipt carries a null state and is addressed to the packet's full from address; send
     * errors are only logged.
     */
    private void sendMessageReceiptsPacket(final AbstractMessagePacket packet) {
        new Thread() {
            @Override
            public void run() {
                if (packet.isReceipts()) {
                    MessageReceiptsPacket receipts = new MessageReceiptsPacket(packet.getId(), "", packet.getFrom(), null);
                    try {
                        JUMPManager.getInstance().getConnection().sendPacket(receipts);
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, e);
                    }
                }
            }
        }.start();
    }


    /**
     * pid 重复过滤
     *
     * @param pid         String
     * @param fromId String 单聊为对方Id,群聊为chatId
     * @return boolean 是否重复
     */
    private boolean checkDuplicate(String pid, String fromId) {
        // The empty-pid check repeats the caller's guard, so this returns false for any packet
        // without an id.
        return (!TextUtils.isEmpty(pid) && YYIMChatDBUtil.isMessageReceived(pid, fromId));

    }

    /**
     * 回复sip请求
     *
     * @param to     String 消息接收者
     * @param server SIPServerInfo
     */
    public void sendSipResoponse(String to, SIPServerInfo server) {
        // Both ends go through processUserId, so callers pass plain user ids. Send errors are only
        // logged.
        final String from = JUMPHelper.processUserId(YYIMSessionManager
                .getInstance().getUserId());
        to = JUMPHelper.processUserId(to);

        SIPResponsePacket packet = new SIPResponsePacket(from, to);
        packet.setServer(server);
        try {
            JUMPManager.getInstance().getConnection().sendPacket(packet);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * 发送sip请求
     *
     * @param tos      List<String> 消息接收者
     * @param callType String
     */
    public void sendSipRequest(List<String> tos, String callType) {
        final String from = JUMPHelper.processUserId(YYIMSessionManager.getInstance().getUserId());

        SIPInitiatePacket packet = new SIPInitiatePacket();
        // Each invitee is converted to a full address. Only the loop's local variable is
        // reassigned, so the caller's list is not changed.
        for (String to : tos) {
            to = JUMPHelper.processUserId(to);
            packet.addInvitee(to);
        }
        // chat maps to type 1 and groupchat to type 2; any other callType leaves the packet's type
        // unset here.
        if (callType.equals("chat")) {
            packet.setType(1);
        } else if (callType.equals("groupchat")) {
            packet.setType(2);
        }
        packet.setFrom(from);

        try {
            JUMPManager.getInstance().getConnection().sendPacket(packet);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * 获取消息
     *
     * @param oppoId 对方Id(用户：userId, 会议：chatId)
     * @param type      消息类型(个人chat，群组groupchat)
     * @return List<YYMessage>
     */
    public List<YYMessage> getMessage(String oppoId, String type) {
        // Besides returning rows, a one-to-one query has a side effect: it sends a read receipt
        // for the newest received row that is still at status 0.
        List<YYMessage> messageList = YYIMChatDBUtil.queryMessages(oppoId);
        if (!"groupchat".equals(type) && !"systemchat".equals(type) && !"pubaccountchat".equals(type) && messageList != null && messageList.size() > 0) {
            // Scanning from the end and stopping at the first match sends at most one receipt per
            // call, for the last received row at status 0 in list order.
            for (int i = messageList.size() - 1; i >= 0; i--) {
                YYMessage message = messageList.get(i);
                if (message.getDirection() == YYMessage.DIRECTION_RECEIVE && 1 != message.getStatus() && message.getStatus() == 0) {
                    sendReceiptReaded(message.getPid(), JUMPHelper.processUserId(message.getOppoId()));
                    break;
                }
            }
        }
        return messageList;
    }

    /**
     * 获取图片信息
     *
     * @param oppoId 对方Id(用户：userId, 会议：chatId)
     * @return List<YYMessage>
     */
    public List<YYMessage> getImageMessage(String oppoId) {
        return YYIMChatDBUtil.queryImageMessage(oppoId);
    }

    /**
     * 获取消息, 分页加载
     *
     * @param oppoId 对方Id（用户传userId, 会议传chatId）
     * @param type      消息类型(个人一对一消息chat，群组groupchat)
     * @param offset    int
     * @param pageSize  int
     * @return List<YYMessage>
     */
    public List<YYMessage> getMessage(String oppoId, String type, int offset,
                                      int pageSize) {
        // Has the same read-receipt side effect as the unpaged form, limited to the rows in this
        // page. A page with no received row at status 0 sends nothing.
        List<YYMessage> messageList = YYIMChatDBUtil.queryMessages(oppoId, offset, pageSize);
        if (!"groupchat".equals(type) && !"systemchat".equals(type) && !"pubaccountchat".equals(type) && messageList != null && messageList.size() > 0) {
            for (int i = messageList.size() - 1; i >= 0; i--) {
                YYMessage message = messageList.get(i);
                if (message.getDirection() == YYMessage.DIRECTION_RECEIVE && 1 != message.getStatus() && message.getStatus() == 0) {
                    sendReceiptReaded(message.getPid(), JUMPHelper.processUserId(message.getOppoId()));
                    break;
                }
            }
        }
        return messageList;
    }

    /**
     * 我接收的文件消息
     *
     * @return List<YYFile>
     */
    public List<YYFile> getMineReceiveFile() {
        return YYIMChatDBUtil.queryFileByType(YYMessage.DIRECTION_RECEIVE);
    }

    /**
     * 我发送的文件消息
     *
     * @return List<YYFile>
     */
    public List<YYFile> getMineSendFile() {
        return YYIMChatDBUtil.queryFileByType(YYMessage.DIRECTION_SEND);
    }

    /**
     * 删除文件
     *
     * @param _id int
     * @return int
     */
    public int deleteFileById(int _id) {
        return YYIMChatDBUtil.deleteFileById(_id);
    }

    /**
     * 计算未读消息
     *
     * @return int
     */
    public int getUnreadMsgsCount() {
        return YYIMChatDBUtil.queryNewMessageCount();
    }

    /**
     * 获取新消息总数（包括给自己发的）
     *
     * @return int
     */
    public int getOwnUnreadMsgsCount() {
        return YYIMChatDBUtil.queryOwnNewMsgCount();
    }

    /**
     * 获取新好友（好友请求）消息总数
     *
     * @return int
     */
    public int getNewFriendsCount() {
        return YYIMRosterDBUtil.queryRosterInviteCount();
    }

    /**
     * The chat listener and every handler are detached only while a connection exists. The roster
     * listener is removed in every case.
     */
    private void removePacketListeners() {
        if (JUMPManager.getInstance().getConnection() != null) {
            JUMPManager.getInstance().getConnection()
                    .removePacketListener(chatListener);
            for (PacketHandler manager : managers) {
                manager.cancelMonitor();
            }
        }
        YYIMRosterManager.getInstance().removeRosterListener();
    }

    /**
     * 登出
     */
    public void logout() {
        YYIMLogger.v(TAG, "logout");
        // Each stage has its own try block, so a failure while removing listeners or shutting down
        // uploads still lets the session be cleared. If init never ran, resUploadManage is null
        // and the resulting exception is only logged.
        try {
            removePacketListeners();
            resUploadManage.shunDown();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
        try {
            // 清空Session
            YYIMSessionManager.getInstance().logout();
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
        // The service is stopped last, after the session has been cleared.
        doStopService();
    }


    public List<YYRecentChat> getRecentChat() {
        return YYIMChatDBUtil.queryRecentChat();
    }

    /**
     * 更新语音资源已读状态
     *
     * @param _id int
     * @return int
     */
    public int updateAudioReaded(int _id) {
        ContentValues values = new ContentValues();
        // specific_status 10 replaces the 0 that processMessage writes when a type 64 message
        // arrives.
        values.put("specific_status", Integer.valueOf(10));
        Uri uri = MessageDBTable.getContentURI(_id);
        return YYIMChatDBUtil.updateMessage(uri, values);
    }

    /**
     * 更新消息送达状态
     *
     * @param pid         String
     * @param status      Integer
     * @param date        long
     * @return int
     */
    private int updateMessageState(String pid, Integer status, long date) {
        // The date is written together with the status, so an arrival receipt also replaces the
        // stored time with the receipt's date.
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("date", Long.valueOf(date));

        // status<=? stops a receipt from lowering a status. With status 2, a row already at 4 is
        // left alone, while a row at 0 or 1 becomes 2.
        return YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, values, "pid=? and status<=?", new String[]{
                pid, String.valueOf(status)
        });
    }

    /**
     * 更新已读消息
     *
     * @param pid         String
     * @param status      Integer
     * @param isNotify 是否需要通知更新
     * @return int
     */
    private int updateMessageState(String pid, Integer status, boolean isNotify) {
        // The pid is looked up to find the message's _id. Every row with a smaller or equal _id
        // and a status at most the new value is then raised. If no row has this pid, nothing
        // changes and 0 is returned.
        ContentValues values = new ContentValues();
        values.put("status", status);
        YYMessage message = YYIMChatDBUtil.getMessageId(pid);
        if (message != null) {
            return YYIMDBHandler.getInstance().update(MessageDBTable.CONTENT_URI, values, "status<=? and _id<=?", new String[]{
                    String.valueOf(status), String.valueOf(message.get_id())
            });
        }
        return 0;
    }

    /**
     * 更新该消息之前的所有消息状态
     *
     * @param pid    pid
     * @param status status
     * @return int
     */
    private int updateMessageState(String pid, Integer status) {
        // Same cascade as the boolean form, but written through YYIMChatDBUtil. For example, a
        // read receipt of 4 for the row with _id 20 sets every row with _id up to 20 and status at
        // most 4 to 4.
        ContentValues values = new ContentValues();
        values.put("status", status);
        YYMessage message = YYIMChatDBUtil.getMessageId(pid);
        if (message != null) {
            return YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, values, "status<=? and _id<=?", new String[]{
                    String.valueOf(status), String.valueOf(message.get_id())
            });
        }
        return 0;
    }


    /**
     * 更新消息状态
     *
     * @param _id   int
     * @param status int
     * @return int
     */
    public int updateMessageState(Integer _id, Integer status) {
        // Public update by row id. It goes through the unconditional Uri form, so unlike the
        // receipt updates it can also lower a status.
        Uri uri = MessageDBTable.getContentURI(_id.intValue());
        return updateMessageState(uri, status);
    }

    /**
     * 更新消息状态
     *
     * @param chatId chatId
     * @param status status
     * @return int
     */
    public int batchUpdateMessageState(String chatId, Integer status) {
        /**
         * 更新群组相关消息的未读为已读
         */
        final String oppoId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // Changes only rows of this group that belong to the current user's full id and are still
        // at status 0. Passing 4 turns each such row into 4 and leaves rows already raised
        // unchanged.
        ContentValues values = new ContentValues();
        values.put("status", status);
        return YYIMChatDBUtil.updateMessage(
                MessageDBTable.CONTENT_URI,
                values,
                "group_chat_id =? and status=? and self_id = ?",
                new String[]{
                        JUMPHelper.getFullId(chatId),
                        String.valueOf(0), oppoId});
    }

    /**
     * 更新消息状态
     *
     * @param uri    Uri
     * @param status status
     * @return int
     */
    private int updateMessageState(Uri uri, Integer status) {
        // Unconditional update of the single row at uri. It resets a row to 0 before a resend and
        // marks a failed send with 1.
        ContentValues values = new ContentValues();
        values.put("status", status);
        return YYIMChatDBUtil.updateMessage(uri, values);
    }

    /**
     * 删除会话消息
     *
     * @param oppoId    String  对方id
     * @return int
     */
    public int deleteChatById(String oppoId) {
        return YYIMChatDBUtil.deleteChat(oppoId);
    }

    /**
     * 删除单人聊天记录
     *
     * @param oppoId 对方ID
     * @return int
     */
    public int deleteSingleChatById(String oppoId) {
        // Makes the same deleteChat call as deleteChatById, so the two methods behave the same.
        return YYIMChatDBUtil.deleteChat(oppoId);
    }

    /**
     * 删除所有会话消息
     *
     * @return int
     */
    public int deleteAllChat() {
        return YYIMChatDBUtil.deleteAllChat();
    }

    /**
     * 获取群组
     *
     * @return List<YYChatGroup>
     */
    public List<YYChatGroup> getChatGroups() {
        return YYIMProviderHandler.getInstance().getChatGroupProvider().queryChatGroups();
    }

    /**
     * 根据 id 获取群组
     *
     * @param chatGroupId String
     * @return YYChatGroup
     */
    public YYChatGroup getChatGroupById(String chatGroupId) {
        return YYIMProviderHandler.getInstance().getChatGroupProvider().queryChatGroup(chatGroupId);
    }

    /**
     * 获取群成员
     *
     * @param chatGroupId String
     * @return List<YYChatGroupMember>
     */
    public List<YYChatGroupMember> getChatGroupMemberByid(String chatGroupId) {
        return YYIMProviderHandler.getInstance().getChatGroupMemberProvider().queryGroupMembers(chatGroupId);
    }

    /**
     * 根据关键字查询群组名称
     *
     * @param key 关键字
     * @return List<YYChatGroup>
     */
    public List<YYChatGroup> getchatGroupsByKey(String key) {
        return YYIMChatDBUtil.queryChatGroupByKey(key);
    }

    /**
     * 根据消息内容查询消息
     *
     * @param key 消息内容关键字
     * @return List<YYMessage>
     */
    public List<YYMessage> getMessagesByKey(String key) {
        return YYIMChatDBUtil.queryMessageBykey(key);
    }


    /**
     * 转发消息
     *
     * @param pid    String
     * @param toId   String
     * @param type String
     */
    public void forwardMessage(final String pid, final String toId, final String type) {
        new Thread() {
            @Override
            public void run() {
                // The stored row serves as a template. Body and resource fields are kept, while
                // target, sender, pid, direction and date are replaced before it is stored again
                // through addMessageToDB.
                YYMessage entity = YYIMChatDBUtil.queryMessageByPid(pid);
                entity.setToId(toId);
                entity.setFromId(YYIMSessionManager.getInstance().getUserId());
                entity.setStatus(0);
                // A fresh pid keeps the copy apart from the original in receipts and duplicate
                // checks.
                entity.setPid(IDMaker.makeId());
                entity.setChat_type(type);
                // Group targets store the own user id as oppoId, the same rule YMMessageSendThread
                // follows.
                if (entity.isGroupChat()) {
                    entity.setOppoId(YYIMSessionManager.getInstance().getUserId());
                } else {
                    entity.setOppoId(toId);
                }
                entity.setDirection(YYMessage.DIRECTION_SEND);
                entity.setDate(System.currentTimeMillis());
                entity.setRes("android-v2.1");
                // res_status 1 is the value SendFileResRunnable writes after a successful upload.
                // So the forwarded copy is treated as already uploaded and is sent at once,
                // without queuing an upload.
                entity.setRes_status(1);
                Uri uri = YYIMChatDBUtil.addMessageToDB(entity);
                if (entity.getChatContent().getType() == 4) {
                    YYIMChatDBUtil.insertFile(new YYFile(entity));
                }
                // The packet is sent directly rather than through doSendMessage. No 30-second
                // timeout is started, and a failure only sets status 1 with no callback.
                try {
                    JUMPManager.getInstance().getConnection()
                            .sendPacket(combineToMessagePacket(entity));
                } catch (Exception e) {
                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(1));
                    YYIMChatDBUtil.updateMessage(uri, values);
                }
            }
        }.start();
    }

    /**
     * 转发云盘资源
     *
     * @param toId       String
     * @param type       String
     * @param attachId   String
     * @param localPath  String
     */
    public void forwardCloudFile(final String toId, final String type, final String attachId, final File localPath) {
        new Thread() {
            @Override
            public void run() {
                // Builds a type 4 file message from a file already on the cloud disk. attachId
                // names the stored resource, while the name and size come from the local copy, so
                // a local file of 2048 bytes gives fileSize 2048.
                YYMessageContent chatContent = new YYMessageContent(4);
                chatContent.setFileExtension(FileUtils.getExt(localPath.getName()));
                chatContent.setFileName(localPath.getName());
                chatContent.setFileSize(localPath.length());
                chatContent.setAttachId(attachId);
                chatContent.setLocalFilePath(localPath.getPath());

                final YYMessage entity = new YYMessage();
                entity.setToId(toId);
                entity.setFromId(YYIMSessionManager.getInstance().getUserId());
                entity.setMessage(YYMessageContent.parseContent(chatContent));
                entity.setStatus(0);
                entity.setRes_status(1);
                entity.setPid(IDMaker.makeId());
                entity.setChat_type(type);
                if (entity.isGroupChat()) {
                    entity.setOppoId(YYIMSessionManager.getInstance().getUserId());
                } else {
                    entity.setOppoId(toId);
                }
                entity.setDirection(YYMessage.DIRECTION_SEND);
                entity.setType(4);
                entity.setRes_local(localPath.getPath());
                entity.setDate(System.currentTimeMillis());
                entity.setRes("android-v2.1");
                Uri uri = YYIMChatDBUtil.addMessageToDB(entity);
                // The entity's type was set to 4 above, and file messages are also added to the
                // file table before sending.
                if (entity.getChatContent().getType() == 4) {
                    YYIMChatDBUtil.insertFile(new YYFile(entity));
                }
                // As in forwardMessage, a send failure only marks the row with status 1.
                try {
                    JUMPManager.getInstance().getConnection()
                            .sendPacket(combineToMessagePacket(entity));
                } catch (Exception e) {
                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(1));
                    YYIMChatDBUtil.updateMessage(uri, values);
                }
            }
        }.start();
    }

    /**
     * 清除 Android 上方通知栏消息提示
     */
    public void activityResumed() {
        YYIMNotifier.getInstance().cancelNotification();
    }

    /**
     * 显示消息通知
     *
     * @param message YYMessage
     */
    public void notifyMessage(YYMessage message) {
        YYIMNotifier.getInstance().notifyChatMsg(message);
    }

    /**
     * 登录
     *
     * @param account    String
     * @param ymCallBack ymCallBack
     */
    public void login(String account, YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "login");
        YYIMLogger.d(TAG, "chat manager login in process:" + android.os.Process.myPid() + "!" + Thread.currentThread().getId());

        YYIMSessionManager.getInstance().login(account, true, ymCallBack);
    }


    /**
     * 匿名登录
     *
     * @param ymCallBack ymCallBack
     */
    public void loginAnonymously(YYIMCallBack ymCallBack) {
        YYIMLogger.v(TAG, "loginAnonymously");
        YYIMLogger.d(TAG, "chat manager login in process:" + android.os.Process.myPid() + "!" + Thread.currentThread().getId());

        YYIMSessionManager.getInstance().loginAnonymously(true, ymCallBack);
    }

    /**
     * 发送增量群组同步
     *
     * @param addChatGroups List<YYChatGroup>
     * @param delChatGroups List<YYChatGroup>
     */
    public void sendSyncChatGroupPacket(List<YYChatGroup> addChatGroups, List<YYChatGroup> delChatGroups) {
        YYIMLogger.v(TAG, "sendSyncChatGroupPacket");

        // Nothing is sent when both lists are null or empty. Otherwise one packet carries every
        // addition as an id and name item and every removal as an id.
        if (!(addChatGroups != null && addChatGroups.size() > 0) && !(delChatGroups != null && delChatGroups.size() > 0)) {
            return;
        }
        MUCIncrementalSyncPacket syncPacket = new MUCIncrementalSyncPacket();

        if (addChatGroups != null && addChatGroups.size() > 0) {
            for (YYChatGroup chatGroup : addChatGroups) {
                MUCSyncItem item = new MUCSyncItem();
                item.setId(chatGroup.getChatGroupId());
                item.setName(chatGroup.getChatGroupName());
                syncPacket.addItem(item);
            }
        }

        if (delChatGroups != null && delChatGroups.size() > 0) {
            for (YYChatGroup chatGroup : delChatGroups) {
                syncPacket.addRemove(chatGroup.getChatGroupId());
            }
        }
        // Send errors are only logged; the caller is not told.
        try {
            JUMPManager.getInstance().getConnection().sendPacket(syncPacket);
        } catch (Exception e) {
            YYIMLogger.d(e);
        }

    }

    /**
     * Post-login steps. First, on the calling thread, own sent rows still at status 0 are marked
     * failed. Then one background thread refreshes the own user, public accounts, the public
     * cloud-disk root and the group list, in that order.
     */
    void afterLogin() {
        updateFaildMessages();
        new Thread() {
            @Override
            public void run() {
                YYIMProviderHandler.getInstance().getUserProvider().loadUser(YYIMSessionManager.getInstance().getUserId());
                loadPubAccouts();
                loadPubCloudFile("root");
                YYIMProviderHandler.getInstance().getChatGroupProvider().getChatGroups();
            }
        }.start();
    }

    /**
     * 更新失败消息
     */
    private void updateFaildMessages() {
        // Only rows with the current user's full id, direction send and status 0 change. A message
        // left sending when the previous session ended shows status 1 after the next login, and
        // received rows are untouched.
        String fromId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(1));
        YYIMChatDBUtil.updateMessage(MessageDBTable.CONTENT_URI, values, "self_id=? and direction=? and status=?",
                new String[]{fromId, String.valueOf(YYMessage.DIRECTION_SEND),
                        String.valueOf(0)});
    }

    /**
     * Resend job queued by resendMessage. It resets the stored row to status 0, then either queues
     * the upload again or sends the stored message as it is.
     */
    class YMMessageResendThread implements Runnable {

        private YYMessage message;
        private YYMessageContent content;
        private YYIMCallBack ymCallBack;


        public YMMessageResendThread(YYMessage message, YYIMCallBack ymCallBack) {
            this.message = message;
            // The content is read once from the stored message, and run uses only its type.
            this.content = message.getChatContent();
            this.ymCallBack = ymCallBack;
        }

        @Override
        public void run() {
            Uri uri = MessageDBTable.getContentURI(message.get_id());
            // Resetting to 0 first lets the timeout in doSendMessage, which only matches status 0,
            // mark the retry as failed again if it stalls.
            updateMessageState(uri, Integer.valueOf(0));

            switch (content.getType()) {
                case 4:
                case 8:
                case 64:
                case 128: {
                    // For media types, a res_status other than 1 reruns the whole upload-then-send
                    // path. If the upload queue refuses the job, the row is marked res_status 2
                    // and status 1 at once and the callback gets error 0.
                    if (message.getRes_status() != 1) {
                        if (!resUploadManage.addRunnable(new SendFileResRunnable(message, ymCallBack, uri))) {
                            ContentValues values = new ContentValues();
                            values.put("res_status", Integer.valueOf(2));
                            values.put("status", Integer.valueOf(1));
                            YYIMChatDBUtil.updateMessage(uri, values);
                            if (ymCallBack != null) {
                                ymCallBack.onError(0, "upload faild!");
                            }
                        }
                        break;
                    }
                }
                // a message whose resource is already uploaded is sent again as it is
                default: {
                    doSendMessage(uri, message, ymCallBack);
                    break;
                }
            }
        }
    }

    /**
     * 消息发送线程
     */
    class YMMessageSendThread implements Runnable {

        private YYMessageContent content;
        private String chatGroupId;
        private YYIMCallBack ymCallBack;
        private String chatType;


        public YMMessageSendThread(String chatGroupId, YYMessageContent chatContent, String chatType, YYIMCallBack ymCallBack) {
            this.chatGroupId = chatGroupId;
            this.content = chatContent;
            this.ymCallBack = ymCallBack;
            this.chatType = chatType;
        }

        @Override
        public void run() {
            // Builds a new outgoing row from the content: a fresh pid, the own user as sender and
            // the given target as toId.
            final YYMessage entity = new YYMessage();
            entity.setPid(IDMaker.makeId());
            entity.setFromId(YYIMSessionManager.getInstance().getUserId());
            entity.setToId(chatGroupId);
            entity.setDirection(YYMessage.DIRECTION_SEND);

            // Group sends start at status 2 with the own id as oppoId. Other sends start at 0 with
            // the target as oppoId, which the 30-second timeout and later receipts then move on.
            if ("groupchat".equals(chatType)) {
                entity.setStatus(2);
                entity.setOppoId(YYIMSessionManager.getInstance().getUserId());
            } else {
                entity.setStatus(0);
                entity.setOppoId(chatGroupId);
            }

            entity.setType(content.getType());
            entity.setChat_type(chatType);
            // The content's dateline becomes the row date, which keeps the index offsets added to
            // image batches.
            entity.setDate(content.getDateline());
            entity.setRes("android-v2.1");

            Uri uri = null;
            // The same local path is written into the resource, thumbnail and original columns.
            // For text and share content it may be null.
            entity.setRes_local(content.getLocalFilePath());
            entity.setRes_thumb_local(content.getLocalFilePath());
            entity.setRes_original_local(content.getLocalFilePath());
            // Case order matters. Types 2 and 256 store the row and fall through into default to
            // send. Default sends any other type without storing a row, leaving uri null. The
            // media cases come last and send only after their upload.
            switch (content.getType()) {
                case 2:
                case 256: {
                    entity.setMessage(YYMessageContent.parseContent(content));
                    uri = YYIMChatDBUtil.addMessageToDB(entity);
                }
                default: {
                    doSendMessage(uri, entity, ymCallBack);
                    break;
                }
                case 8:
                case 128:
                case 64:
                case 4: {
                    File file = new File(content.getLocalFilePath());
                    // A missing file ends the send before any row exists, so the failure shows
                    // only through the callback and never in storage.
                    if (!file.exists()) {
                        if (ymCallBack != null) {
                            ymCallBack.onError(0, "file not exists!");
                        }
                        return;
                    }
                    content.setFileName(file.getName());
                    content.setFileSize(file.length());
                    // The extension is the text after the last dot, so notes.v2.txt gives txt. A
                    // name without a dot gives the whole name, because lastIndexOf returns -1.
                    content.setFileExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
                    entity.setMessage(YYMessageContent.parseContent(content));
                    // res_status 3 marks the row while its upload is pending; SendFileResRunnable
                    // later overwrites it with 1 or 2.
                    entity.setRes_status(3);
                    // The uuid joins the full account name and a new id with an underscore.
                    entity.setUuid(YYIMSessionManager.getInstance().getFullAccount() + "_" + IDMaker.makeId());
                    uri = YYIMChatDBUtil.addMessageToDB(entity);
                    // A false return means the upload manager refused the job. The row is then
                    // marked res_status 2 and status 1, and the callback gets error 0.
                    if (!resUploadManage.addRunnable(new SendFileResRunnable(entity, ymCallBack, uri))) {
                        ContentValues values = new ContentValues();
                        values.put("res_status", Integer.valueOf(2));
                        values.put("status", Integer.valueOf(1));
                        YYIMChatDBUtil.updateMessage(uri, values);
                        if (ymCallBack != null) {
                            ymCallBack.onError(0, "upload faild!");
                        }
                    }
                    break;
                }
            }
        }

    }



    /**
     * 消息多媒体资源发送线程
     */
    private class SendFileResRunnable implements Runnable {

        private YYMessage message;
        private YYIMCallBack yyimCallBack;
        Uri uri;

        public SendFileResRunnable(YYMessage message, YYIMCallBack yyimCallBack, Uri uri) {
            this.message = message;
            this.yyimCallBack = yyimCallBack;
            this.uri = uri;
        }

        @Override
        public void run() {
            // Uploads the local resource first. Only after success does it rewrite the stored
            // content with the returned download path and send the packet.
            YYMessageContent content = message.getChatContent();
            String localPath = message.getRes_local();
            String toId = message.getToId();
            File file = new File(localPath);

            MessageResUploadTask uploadTask = new MessageResUploadTask();
            // The three flags passed are: content not marked original, message type 8, and group
            // chat. toId is passed as the upload target.
            boolean uploadRes = uploadTask.upload(file, toId, "",
                    content.getOriginal() == 0,
                    message.getType().equals(8),
                    message.isGroupChat());
            YYIMLogger.d("message res upload result：" + uploadRes);
            // On failure the row is marked res_status 2 and status 1, and nothing is sent.
            if (!uploadRes) {
                YYIMLogger.d("upload faild!");
                ContentValues values = new ContentValues();
                values.put("res_status", Integer.valueOf(2));
                values.put("status", Integer.valueOf(1));
                YYIMChatDBUtil.updateMessage(uri, values);
                if (yyimCallBack != null) {
                    yyimCallBack.onError(0, "upload faild!");
                }
            } else {

                // attachId now holds the path returned by the upload. The body is serialised again
                // so both the stored row and the outgoing packet carry it.
                content.setAttachId(uploadTask.getDownLoadPath());
                String msgContent = YYMessageContent.parseContent(content);
                message.setMessage(msgContent);
                message.setRes_status(1);
                ContentValues values = new ContentValues();
                values.put("res_status", Integer.valueOf(1));
                values.put("message", msgContent);
                YYIMChatDBUtil.updateMessage(uri, values);
                // File messages get their file-table row only after a successful upload, so a
                // failed upload adds no file entry.
                if (message.getType() == 4) { // 文件消息特殊处理
                    YYIMChatDBUtil.insertFile(new YYFile(message));
                }
                doSendMessage(uri, message, yyimCallBack);
            }
        }


    }

    /**
     * Background download for one received media row. params holds the YYMessage and then the uri
     * of its stored row, and the outcome is written back to that row.
     */
    class ResourceDownloadTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            YYMessage entity = (YYMessage) params[0];
            Uri uri = (Uri) params[1];
            YYMessageContent chatContent = entity.getChatContent();
            String localResPath;
            try {
                MessageResDownloadTask resDownloadTask = new MessageResDownloadTask();
                // Type 8 fetches the attachment with its own extension and type 16 fetches its
                // cover thumbnail as jpg, both with 2 as the last argument. Type 32 loops over
                // several covers. Every other type fetches the attachment with 0 as the last
                // argument.
                if (chatContent.getType() == 8) {
                    resDownloadTask.syncDownLoad(YYIMChat.getInstance()
                                    .getAppContext(), chatContent.getAttachId(),
                            chatContent.getFileExtension(),
                            entity.getType().intValue(), 2);
                } else if (chatContent.getType() == 16) {
                    resDownloadTask.syncDownLoad(YYIMChat.getInstance()
                                    .getAppContext(), chatContent.getMessagePubContent().getCoverThumbId(),
                            "jpg", entity.getType().intValue(), 2);
                } else if (chatContent.getType() == 32) {
                    // For type 32 each cover is downloaded and recorded in turn. res_local becomes
                    // a JSON object mapping cover id to local path, so after covers a and b it
                    // holds both keys. The row is updated after every cover.
                    for (YYMessagePubContent pubContent : chatContent.getPubContentMap()) {
                        resDownloadTask.syncDownLoad(YYIMChat.getInstance()
                                        .getAppContext(), pubContent.getCoverThumbId(),
                                "jpg", entity.getType().intValue(), 2);
                        localResPath = resDownloadTask.getFilePath();
                        ContentValues values = new ContentValues();
                        if (!TextUtils.isEmpty(localResPath)) {
                            values.put("res_status", Integer.valueOf(1));
                            if (!TextUtils.isEmpty(entity.getRes_local())) {
                                JSONObject jsonObject = new JSONObject(entity.getRes_local());
                                jsonObject.put(pubContent.getCoverThumbId(), localResPath);
                                entity.setRes_local(jsonObject.toString());
                            } else {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put(pubContent.getCoverThumbId(), localResPath);
                                entity.setRes_local(jsonObject.toString());
                            }
                            values.put("res_local", entity.getRes_local());
                        } else {
                            // A failed cover sets res_status 2, but a later successful cover sets
                            // it back to 1. So the final value follows the last cover in the list.
                            values.put("res_status", Integer.valueOf(2));
                        }
                        YYIMChatDBUtil.updateChat(uri, values);
                    }
                    // Returning here skips the single-file update below, because every cover has
                    // already been written.
                    return null;
                } else {
                    resDownloadTask.syncDownLoad(YYIMChat.getInstance()
                                    .getAppContext(), chatContent.getAttachId(),
                            chatContent.getFileExtension(),
                            entity.getType().intValue(), 0);
                }
                localResPath = resDownloadTask.getFilePath();
            } catch (Exception e) {
                YYIMLogger.d(TAG, "资源下载失败!", e);
                return null;
            }
            YYIMLogger.d("newDownloadFilePath:" + localResPath);
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(localResPath)) {
                values.put("res_status", Integer.valueOf(1));
                // Images keep their download in res_thumb_local; every other type uses res_local.
                if (chatContent.getType() == 8) {
                    values.put("res_thumb_local", localResPath);
                } else {
                    values.put("res_local", localResPath);
                }
            } else {
                // An empty path means the download produced no file, so the row gets res_status 2.
                values.put("res_status", Integer.valueOf(2));
            }
            YYIMChatDBUtil.updateChat(uri, values);
            return null;
        }
    }


    public YYIMSettings getYmSettings() {
        return ymSettings;
    }


    /**
     * 启动服务
     */
    void doStartService() {
        try {
            // Starts YYIMService with the application context. Any failure is logged instead of
            // being thrown to the caller.
            Intent intent = new Intent(YYIMChat.getInstance().getAppContext(), YYIMService.class);
            YYIMChat.getInstance().getAppContext().startService(intent);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * 关闭服务
     */
    void doStopService() {
        try {
            Intent intent = new Intent(YYIMChat.getInstance().getAppContext(), YYIMService.class);
            YYIMChat.getInstance().getAppContext().stopService(intent);
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * 判断指定解会话是否置顶，true置顶
     *
     * @param oppoId 对方id
     * @return boolean
     */
    public boolean IsChatMsgTop(String oppoId) {
        // A conversation with no stored extra row is reported as not pinned.
        YYChatExtra chatExtra = YYIMChatDBUtil.queryChatExtra(oppoId);
        if (chatExtra != null) {
            return chatExtra.getChatTop() == YYChatExtra.SETTING_ON;
        }
        return false;
    }


    /**
     * 判断指定解会话是否消息免打扰，true免打扰
     *
     * @param oppoId 对方id
     * @return boolean
     */
    public boolean IsChatMsgNoDistub(String oppoId) {
        YYChatExtra chatExtra = YYIMChatDBUtil.queryChatExtra(oppoId);
        if (chatExtra != null) {
            return chatExtra.getChatDisturb() == YYChatExtra.SETTING_ON;
        }
        return false;
    }


    /**
     * 判断指定解会话是否置顶，true置顶
     *
     * @param chatId 群id
     * @return boolean
     */
    public boolean IsChatGroupMsgTop(String chatId) {
        YYChatGroupExtra chatExtra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        if (chatExtra != null) {
            return chatExtra.getChatTop() == YYChatGroupExtra.SETTING_ON;
        }
        return false;
    }


    /**
     * 判断指定解会话是否消息免打扰，true免打扰
     *
     * @param chatId 群id
     * @return boolean
     */
    @Deprecated
    public boolean IsChatGroupMsgDistub(String chatId) {
        // Runs the same query and comparison as IsChatGroupMsgNoDistub.
        YYChatGroupExtra chatExtra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        if (chatExtra != null) {
            return chatExtra.getChatDisturb() == YYChatGroupExtra.SETTING_ON;
        }
        return false;
    }


    /**
     * 判断指定解会话是否消息免打扰，true免打扰
     *
     * @param chatId 群id
     * @return boolean
     */
    public boolean IsChatGroupMsgNoDistub(String chatId) {
        YYChatGroupExtra chatExtra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        if (chatExtra != null) {
            return chatExtra.getChatDisturb() == YYChatGroupExtra.SETTING_ON;
        }
        return false;
    }


    /**
     * 判断指定解会话是否显示用户昵称，true显示
     *
     * @param chatId 群id
     * @return boolean
     */
    public boolean IsChatGroupMsgshowName(String chatId) {
        // Unlike the other flags, a missing row defaults to true, so member names are shown until
        // the option is turned off.
        YYChatGroupExtra chatExtra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        if (chatExtra != null) {
            return chatExtra.getShowMemberName() == YYChatGroupExtra.SETTING_ON;
        }
        return true;
    }

    /**
     * 置顶单聊消息
     *
     * @param oppoId     对方Id
     * @param isChatTop   是否置顶消息
     */
    public void setChatMsgTop(final String oppoId, final boolean isChatTop) {
        // Read-modify-write: the existing row is loaded, or a new one is created. Other flags on
        // the row keep their values when only the pin flag changes.
        YYChatExtra chatExtra = YYIMChatDBUtil.queryChatExtra(oppoId);
        if (chatExtra == null) {
            chatExtra = new YYChatExtra(oppoId);
        }
        chatExtra.setChatTop(isChatTop ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatExtra(chatExtra);
    }

    /**
     * 单聊消息免打扰
     *
     * @param oppoId        对方Id
     * @param isChatDistub 是否消息免打扰
     */
    public void setChatMsgDistub(final String oppoId, final boolean isChatDistub) {
        YYChatExtra chatExtra = YYIMChatDBUtil.queryChatExtra(oppoId);
        if (chatExtra == null) {
            chatExtra = new YYChatExtra(oppoId);
        }
        chatExtra.setChatDisturb(isChatDistub ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatExtra(chatExtra);
    }

    /**
     * 群组消息自动置顶
     *
     * @param chatId  会话分组id
     * @param isChatTop 是否置顶
     */
    public void setChatGroupMsgTop(String chatId, boolean isChatTop) {
        // Same read-modify-write as the one-to-one setters, applied to the group extra row for
        // chatId.
        YYChatGroupExtra chatExtra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        if (chatExtra == null) {
            chatExtra = new YYChatGroupExtra(chatId);
        }
        chatExtra.setChatTop(isChatTop ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(chatExtra);
    }

    /**
     * 群组消息免打扰
     *
     * @param chatId     会话分组id
     * @param isChatDistub 是否消息免打扰
     */
    public void setChatGroupMsgDistub(String chatId, boolean isChatDistub) {
        YYChatGroupExtra chatExtra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        if (chatExtra == null) {
            chatExtra = new YYChatGroupExtra(chatId);
        }
        chatExtra.setChatDisturb(isChatDistub ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(chatExtra);
    }

    /**
     * 群组消息是否显示昵称
     *
     * @param chatId          会话分组id
     * @param isShowMemberName 是否显示
     */
    public void setChatGroupMsgShowName(String chatId, boolean isShowMemberName) {
        YYChatGroupExtra chatExtra = YYIMChatDBUtil.queryChatGroupExtra(chatId);
        if (chatExtra == null) {
            chatExtra = new YYChatGroupExtra(chatId);
        }
        chatExtra.setShowMemberName(isShowMemberName ? YYChatExtra.SETTING_ON : YYChatExtra.SETTING_OFF);
        YYIMChatDBUtil.insertOrUpdateChatGroupExtra(chatExtra);
    }


    /**
     * 条件查询会议
     *
     * @param key        key
     * @param yyimCallBack yyimCallBack
     */
    public void searchChatGroupByKey(final String key, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // A null or empty result becomes error 1010. Unlike the user search,
                    // exceptions here are not logged.
                    List<YYChatGroup> list = YYIMProviderHandler.getInstance().getChatGroupProvider().searchChatGroupsByKey(key);
                    if (list == null || list.size() <= 0) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(1010, "未搜索到数据");
                        }
                    } else {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(list);
                        }
                    }
                } catch (JUMPException.NoResponseException e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(2000, "服务器未响应");
                    }
                } catch (JUMPException.NotConnectedException e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(4001, "未连接");
                    }
                } catch (Exception e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(0, e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 加入会议
     *
     * @param chatId       chatId
     * @param yyimCallBack yyimCallBack
     */
    public void joinChatGroup(final String chatId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // onSuccess receives null; failures use the shared 2000, 4001 and 0 mapping.
                    YYIMProviderHandler.getInstance().getChatGroupProvider().joinChatGroups(chatId);
                    if (yyimCallBack != null) {
                        yyimCallBack.onSuccess(null);
                    }
                } catch (JUMPException.NoResponseException e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(2000, "服务器未响应");
                    }
                } catch (JUMPException.NotConnectedException e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(4001, "未连接");
                    }
                } catch (Exception e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(0, e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 条件查询公众号
     *
     * @param key      key
     * @param yyimCallBack YYIMCallBack
     */
    public void searchPubAccountByKey(final String key, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {

                List<YYPubAccount> pubAccounts = new ArrayList<>();

                PubaccountSearchRequestPacket packet = new PubaccountSearchRequestPacket(key);

                try {
                    PubaccountSearchResultPacket resultPacket = (PubaccountSearchResultPacket) JUMPManager.getInstance().getConnection()
                            .createPacketCollectorAndSend(packet)
                            .nextResultOrThrow();
                    if (resultPacket != null) {
                        // Each returned item becomes a YYPubAccount. The list is only handed to
                        // the callback and is not stored here.
                        for (PubaccountItem entity : resultPacket.getItems()) {
                            YYPubAccount pubAccount = new YYPubAccount(entity);
                            pubAccounts.add(pubAccount);
                        }
                    }
                    if (pubAccounts.size() <= 0) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(1010, "未查到数据");
                        }
                    } else {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(pubAccounts);
                        }
                    }
                } catch (JUMPException.NoResponseException e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(2000, "服务器未响应");
                    }
                } catch (JUMPException.NotConnectedException e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(4001, "未连接");
                    }
                } catch (Exception e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(0, e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 关注公众号
     *
     * @param pubaccountId id
     */
    public void followPubAccount(final String pubaccountId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                PresencePacket presence = new PresencePacket();
                // Success is reported as soon as the subscribe presence is sent, without reading
                // any reply.
                presence.setType(PresencePacket.Type.subscribe);
                presence.setTo(JUMPHelper.processPubAccountId(pubaccountId));
                try {
                    JUMPManager.getInstance().getConnection().sendPacket(presence);
                    if (yyimCallBack != null) {
                        yyimCallBack.onSuccess("关注成功");
                    }
                } catch (JUMPException.NotConnectedException e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(4001, "未连接");
                    }
                } catch (Exception e) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(0, e.getMessage());
                    }
                }
            }
        }.start();
    }


    /**
     * 获取公共账号
     *
     * @return List<YYPubAccount>
     */
    public List<YYPubAccount> queryPubAccounts() {
        return YYIMChatDBUtil.queryPubAccounts();
    }

    /**
     * 获取公共账号
     *
     * @param accountId id
     * @return YYPubAccount
     */
    public YYPubAccount queryPubAccount(String accountId) {
        return YYIMChatDBUtil.queryPubAccount(accountId);
    }

    /**
     * 加载公共账号
     */
    public void loadPubAccouts() {
        try {
            // Sends the request and returns without reading a reply; errors are only logged.
            JUMPManager.getInstance().getConnection().sendPacket(new PubaccountItemsRequestPacket());
        } catch (Exception e) {
            YYIMLogger.d(TAG, e);
        }
    }

    /**
     * 删除订阅的公共账号
     *
     * @param accountId id
     */
    public void removePubAccount(String accountId, YYIMCallBack yyimCallBack) {
        // Runs on the caller's thread and waits for the reply. Only an unsubscribed reply removes
        // the local chat and the account; any other type gives error 7001.
        String pubAccountJid = JUMPHelper.processPubAccountId(accountId);
        try {
            PresencePacket presence = new PresencePacket(pubAccountJid, PresencePacket.Type.unsubscribe);
            PresencePacket presencePacket = (PresencePacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(presence).nextResultOrThrow();
            if (presencePacket.getType().equals(PresencePacket.Type.unsubscribed)) {
                YYIMChatDBUtil.deleteChat(accountId);
                YYIMChatDBUtil.deletePubAccount(accountId);
                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(null);
                }
            } else {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(7001, "取消关注失败");
                }
            }
        } catch (JUMPException.NoResponseException e) {
            if (yyimCallBack != null) {
                yyimCallBack.onError(2000, "服务器未响应");
            }
        } catch (JUMPException.NotConnectedException e) {
            if (yyimCallBack != null) {
                yyimCallBack.onError(4001, "未连接");
            }
        } catch (Exception e) {
            if (yyimCallBack != null) {
                yyimCallBack.onError(0, e.getMessage());
            }
        }
    }

    /**
     * 发起会议
     *
     * @param selfId     selfId
     * @param phones     会议成员
     * @param yyimCallBack 回调
     */
    public void startConference(final String selfId, final String phones, final YYIMCallBack yyimCallBack) {
        // Inputs are checked on the caller's thread. A missing local user, mobile number, selfId
        // or phones gives error 6002 at once, before any thread starts.
        final YYUser user = queryUser(JUMPHelper.getBareId(selfId));
        if (user == null || TextUtils.isEmpty(user.getMobile())
                || TextUtils.isEmpty(selfId)
                || TextUtils.isEmpty(phones)) {
            if (yyimCallBack != null) {
                yyimCallBack.onError(6002, "电话为空，会议失败");
            }
            return;
        }
        new Thread() {
            @Override
            public void run() {
                SyncHttpClient client = new SyncHttpClient();
                String startConferenceUrl = getYmSettings().getConferenceService();
                RequestParams requestParams = new RequestParams();
                requestParams.add("caller", user.getMobile());
                requestParams.add("phones", phones);
                requestParams.add("appidentify", getYmSettings().getAppIdentify());
                requestParams.add("company_identifer", getYmSettings().getCompanyIdentifer());
                requestParams.add("userId", selfId);
                // sign is MD5Util.sha1 over the app identify, getAppkeyTemp and this millisecond
                // timestamp, joined in that order. The same ts is sent as the timestamp parameter.
                long ts = System.currentTimeMillis();
                requestParams.add("timestamp", String.valueOf(ts));
                requestParams.add("sign", MD5Util.sha1(getYmSettings().getAppIdentify() + getYmSettings().getAppkeyTemp() + ts));
                client.post(startConferenceUrl, requestParams, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            // Only result 0 counts as success, and its sessionid goes to
                            // onSuccess. Any other result, unparsable JSON or an HTTP failure all
                            // give 6001.
                            int result = jsonObject.optInt("result");
                            String chatId = jsonObject.optString("sessionid");
                            if (result == 0) {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onSuccess(chatId);
                                }
                            } else {
                                if (yyimCallBack != null) {
                                    yyimCallBack.onError(6001, "请求会议失败");
                                }
                            }
                        } catch (JSONException e) {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(6001, "请求会议失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(6001, "请求会议失败");
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 生产对私音视频消息
     *
     * @param oppoId                对方id
     * @param isCallIn              是否呼入
     * @param callDuration          通话时长
     * @param isSelfCall            是否自己取消或拒绝
     */
    public void produceCallMsg(String oppoId, boolean isCallIn, long callDuration, boolean isSelfCall) {
        // Writes a local-only call record of type 1002; nothing is sent over the connection.
        YYMessage entity = new YYMessage();
        entity.setChat_type("chat");
        entity.setType(1002);
        entity.setDate(System.currentTimeMillis());
        // Status 4 and res_status 1 are set from the start, so getMessage's scan for status 0
        // never sends a read receipt for this record.
        entity.setStatus(4);
        entity.setRes_status(1);
        entity.setPid(IDMaker.makeId());
        if (isCallIn) {
            entity.setFromId(oppoId);
            entity.setToId(YYIMSessionManager.getInstance().getUserId());
            entity.setOppoId(oppoId);
            entity.setDirection(YYMessage.DIRECTION_RECEIVE);
        } else {
            entity.setFromId(YYIMSessionManager.getInstance().getUserId());
            entity.setToId(oppoId);
            entity.setOppoId(oppoId);
            entity.setDirection(YYMessage.DIRECTION_SEND);
        }

        YYMessageContent chatContent = new YYMessageContent(1002);

        // A positive duration always wins. Otherwise the text depends on who ended the call and
        // its direction: isCallIn true with isSelfCall true gives 已拒绝, and isCallIn false with
        // isSelfCall false gives 对方已拒绝.
        if (callDuration > 0) {
            chatContent.setMessage("聊天时长 " + JUMPHelper.getTimeFromSec(callDuration));
        } else if (isSelfCall && isCallIn) {
            chatContent.setMessage("已拒绝");
        } else if (isSelfCall && !isCallIn) {
            chatContent.setMessage("已取消");
        } else if (!isSelfCall && isCallIn) {
            chatContent.setMessage("对方已取消");
        } else if (!isSelfCall && !isCallIn) {
            chatContent.setMessage("对方已拒绝");
        }
        entity.setMessage(YYMessageContent.parseContent(chatContent));
        YYIMChatDBUtil.addMessageToDB(entity);
    }

    /**
     * 获取组织机构
     *
     * @param yyimCallBack voidCallBack
     */
    public void getRoot(YYIMCallBack yyimCallBack) {
        getOrgStruct("1", yyimCallBack);
    }

    /**
     * 获取组织机构
     *
     * @param pid          父级节点
     * @param yyimCallBack yyimCallBack
     */
    public void getOrgStruct(final String pid, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                OrgItemsRequestPacket requestPacket = new OrgItemsRequestPacket(pid);
                try {
                    List<YYOrgStruct> result = new ArrayList<>();
                    // The parent node goes first in the result when the reply gives it a name.
                    // Organisation items follow, then user items, and each is also saved locally
                    // under the reply's parent id.
                    OrgItemsResultPacket resultPacket = (OrgItemsResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(requestPacket).nextResultOrThrow();
                    if (!TextUtils.isEmpty(resultPacket.getParentName())) {
                        YYOrgStruct yyOrgStruct = new YYOrgStruct();
                        yyOrgStruct.setId(resultPacket.getParentId());
                        yyOrgStruct.setName(resultPacket.getParentName());
                        YYIMChatDBUtil.insertOrUpdateStruct(yyOrgStruct);
                        result.add(yyOrgStruct);
                    }

                    if (resultPacket.getOrgItems() != null) {
                        for (OrgItemEntity orgItemEntity : resultPacket.getOrgItems()) {
                            YYOrgStruct yyOrgStruct = new YYOrgStruct(orgItemEntity, resultPacket.getParentId());
                            YYIMChatDBUtil.insertOrUpdateStruct(yyOrgStruct);
                            result.add(yyOrgStruct);
                        }
                    }

                    if (resultPacket.getUserItems() != null) {
                        for (UserItem userItem : resultPacket.getUserItems()) {
                            YYOrgStruct yyOrgStruct = new YYOrgStruct(userItem, resultPacket.getParentId());
                            YYIMChatDBUtil.insertOrUpdateStruct(yyOrgStruct);
                            result.add(yyOrgStruct);
                        }
                    }

                    // The callback receives the list built from this reply, not a new local query,
                    // so nodes stored earlier but missing from the reply are not included.
                    if (yyimCallBack != null) {
                        yyimCallBack.onSuccess(result);
                    }
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(0, e.getMessage());
                    }
                }
            }
        }.start();
    }

    /**
     * 获取组织机构
     *
     * @param kw keyword
     * @return List<YYOrgStruct>
     */
    public List<YYOrgStruct> queryStructByKey(String kw) {
        return YYIMChatDBUtil.queryStructByKey(kw);
    }

    /**
     * 获取组织机构
     *
     * @param parentId parentId
     * @return List<YYOrgStruct>
     */
    public List<YYOrgStruct> queryStruct(String parentId) {
        return YYIMChatDBUtil.queryStruct(parentId);
    }

    /**
     * 获取云盘的数据，第一次进行全量同步
     *
     * @param dirId dirId
     */
    public void loadPubCloudFile(String dirId) {
        String owner = "cloud_disk_pub_owner";
        // If the owner has no local root directory row yet, one is created with modify date 0
        // before the sync. The sync itself runs on loadCloudFile's thread.
        YYCloudFile rootCloudFile = YYIMChatDBUtil.queryCloudFile("root", owner);
        if (rootCloudFile == null) {
            rootCloudFile = new YYCloudFile();
            rootCloudFile.setId("root");
            rootCloudFile.setParentOwner(owner);
            rootCloudFile.setDir(true);
            rootCloudFile.setParentDirId("");
            rootCloudFile.setName("root");
            rootCloudFile.setModifyDate(0L);
            YYIMChatDBUtil.insertOrUpdateCloudFile(rootCloudFile);
        }
        loadCloudFile(dirId, owner);

    }

    public void loadGroupCloudFile(String owner, String dirId) {
        // Same root seeding as loadPubCloudFile, but for an owner key given by the caller.
        YYCloudFile rootCloudFile = YYIMChatDBUtil.queryCloudFile("root", owner);
        if (rootCloudFile == null) {
            rootCloudFile = new YYCloudFile();
            rootCloudFile.setId("root");
            rootCloudFile.setParentOwner(owner);
            rootCloudFile.setDir(true);
            rootCloudFile.setParentDirId("");
            rootCloudFile.setName("root");
            rootCloudFile.setModifyDate(0L);
            YYIMChatDBUtil.insertOrUpdateCloudFile(rootCloudFile);
        }
        loadCloudFile(dirId, owner);
    }

    /**
     * 获取云盘的数据，第一次进行全量同步
     *
     * @param dirId dirId
     */
    public void loadPersonCloudFile(String dirId) {
        // Same root seeding as loadPubCloudFile, for the personal disk owner key.
        YYCloudFile rootCloudFile = YYIMChatDBUtil.queryCloudFile("root", "cloud_disk_person_owner");
        if (rootCloudFile == null) {
            rootCloudFile = new YYCloudFile();
            rootCloudFile.setId("root");
            rootCloudFile.setParentOwner("cloud_disk_person_owner");
            rootCloudFile.setDir(true);
            rootCloudFile.setParentDirId("");
            rootCloudFile.setName("root");
            rootCloudFile.setModifyDate(0L);
            YYIMChatDBUtil.insertOrUpdateCloudFile(rootCloudFile);
        }
        loadCloudFile(dirId, "cloud_disk_person_owner");
    }

    /**
     * Incremental sync of one cloud-disk directory on a background thread. The directory's stored
     * modify date is sent as ts and returned entries are written locally. Local children missing
     * from the reply are deleted when the reply code is 200.
     */
    public void loadCloudFile(final String dirId, final String owner) {
        new Thread() {
            @Override
            public void run() {
                try {
                    YYCloudFile rootCloudFile = YYIMChatDBUtil.queryCloudFile(dirId, owner);
                    long mate_modifyDate;
                    // A directory with no local row syncs with ts 0.
                    if (rootCloudFile == null) {
                        mate_modifyDate = 0L;
                    } else {
                        mate_modifyDate = rootCloudFile.getModifyDate();
                    }
                    AttachmentRequestPacket attachmentRequestPacket = new AttachmentRequestPacket(0, 1000, JUMPHelper.getCloudDiskOwner(owner));
                    attachmentRequestPacket.setTs(mate_modifyDate);
                    attachmentRequestPacket.setDirId(dirId);
                    AttachmentResultPacket resultPacket = (AttachmentResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(attachmentRequestPacket).nextResultOrThrow();
                    // The local children of the returned directory are the deletion candidates,
                    // and a null dirId is treated as an empty string. Each entry matched below is
                    // removed from this list, so what remains was not in the reply.
                    List<YYCloudFile> serverList = YYIMChatDBUtil.queryCloudFiles(resultPacket.getDirId() == null ? "" : resultPacket.getDirId(), owner);
                    // For the public disk, the reply's admin value, or 0 when absent, is stored
                    // for the current user. The permission checks in the cloud-disk methods read
                    // this mark.
                    if (owner.equals("cloud_disk_pub_owner")) {
                        getYmSettings().setCloudDiskPublicManagerMark(resultPacket.getAdmin() == null ? 0 : resultPacket.getAdmin().intValue(), YYIMSessionManager.getInstance().getUserId());
                    }

                    if (resultPacket.getAttachs() != null) {
                        for (AttachmentItem entity : resultPacket.getAttachs()) {
                            YYCloudFile cloudFile = new YYCloudFile(resultPacket.getDirId(), resultPacket.getOwner(), entity);
                            YYIMChatDBUtil.insertOrUpdateCloudFile(cloudFile);
                            // A match needs id, parent directory and owner to agree. Only the
                            // first matching candidate is removed, so a second identical local row
                            // stays in the list.
                            for (int i = 0; i < serverList.size(); i++) {
                                YYCloudFile server = serverList.get(i);
                                if (server.getId().equals(cloudFile.getId()) && server.getParentDirId().equals(cloudFile.getParentDirId())
                                        && server.getParentOwner().equals(cloudFile.getParentOwner())) {
                                    serverList.remove(i);
                                    break;
                                }
                            }
                        }
                    }

                    if (resultPacket.getDirs() != null) {
                        for (DirectoryItem entity : resultPacket.getDirs()) {
                            // Directory rows use the reply's ts, or 0 when it is absent, as their
                            // own modify date.
                            YYCloudFile cloudFile = new YYCloudFile(resultPacket.getTs() == null ? 0L : resultPacket.getTs().longValue(), resultPacket.getDirId(), resultPacket.getOwner(), entity);
                            YYIMChatDBUtil.insertOrUpdateCloudFile(cloudFile);
                            for (int i = 0; i < serverList.size(); i++) {
                                YYCloudFile server = serverList.get(i);
                                if (server.getId().equals(cloudFile.getId()) && server.getParentDirId().equals(cloudFile.getParentDirId())
                                        && server.getParentOwner().equals(cloudFile.getParentOwner())) {
                                    serverList.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                    // The requested directory's stored modify date is set to the reply ts whatever
                    // the reply code, so the next sync sends this value.
                    ContentValues values = new ContentValues();
                    values.put(YYCloudFile.MODIFY_DATE, resultPacket.getTs());
                    YYIMChatDBUtil.updateCloudDirFile(dirId, owner, values);
                    if (resultPacket.getCode() == 200) {// 删除服务器结果中已不存在的本地记录
                        for (YYCloudFile item : serverList) {
                            YYIMChatDBUtil.deleteCloudFile(item.getId(), item.getParentDirId(), item.getParentOwner());
                        }
                    }
                } catch (Exception e) {
                    YYIMLogger.d(TAG, "getCloudFile", e);
                }
            }
        }.start();
    }

    public List<YYCloudFile> queryCloudFile(String fileId, String owner) {
        return queryCloudFile(fileId, owner, false);
    }

    public List<YYCloudFile> queryCloudDirFile(String fileId, String owner) {
        return queryCloudFile(fileId, owner, true);
    }

    public List<YYCloudFile> queryCloudFile(String fileId, String owner, boolean isDir) {
        // isDir picks between the directory query and the file query for the same id and owner.
        return isDir ? YYIMChatDBUtil.queryCloudDirFiles(fileId, owner) : YYIMChatDBUtil.queryCloudFiles(fileId, owner);
    }

    /**
     * 创建云盘节点
     *
     * @param name       文件夹名字
     * @param owner      所有者
     * @param newDirId   父文件夹id
     * @param yyimCallBack 结果返回回调
     */
    public void createCloudFile(final String name, final String owner, final String newDirId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // On the public disk, only users whose stored manager mark allows it may create.
                // Everyone else gets 8006 without any request being sent.
                if (owner.equals("cloud_disk_pub_owner") && !getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(8006, "您没有权限操作");
                    }
                } else {
                    DirectoryOperationPacket directoryOperationPacket = new DirectoryOperationPacket();
                    directoryOperationPacket.setOperation(OperationPacket.Operation.create);
                    directoryOperationPacket.setName(name);
                    directoryOperationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    directoryOperationPacket.setNewDirId(newDirId);
                    try {
                        OperationResultPacket packet = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(directoryOperationPacket).nextResultOrThrow();
                        // The new directory row takes its name and id from the reply and sits
                        // under newDirId. The parent's modify date is then set to the reply ts.
                        YYCloudFile cloudFile = new YYCloudFile();
                        cloudFile.setName(packet.getDirectory().getName());
                        cloudFile.setParentOwner(owner);
                        cloudFile.setParentDirId(newDirId);
                        cloudFile.setId(packet.getDirectory().getDirId());
                        cloudFile.setDir(true);
                        cloudFile.setModifyDate(packet.getTs());
                        cloudFile.setCreatorDate(packet.getDirectory().getCreateDate());
                        YYIMChatDBUtil.insertOrUpdateCloudFile(cloudFile);
                        ContentValues values = new ContentValues();
                        values.put(YYCloudFile.MODIFY_DATE, Long.valueOf(packet.getTs()));
                        YYIMChatDBUtil.updateCloudDirFile(newDirId, owner, values);
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(null);
                        }
                    } catch (Exception e) {
                        // Every failure, including a reply of an unexpected type that fails the
                        // cast, gives 8007.
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(8007, "创建文件夹失败");
                        }
                        YYIMLogger.d(TAG, "createCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "创建文件夹失败" : e.getMessage()));
                    }
                }
            }
        }.start();
    }

    /**
     * 上传文件到服务器
     *
     * @param owner        所有者
     * @param parentDirId  父文件夹id
     * @param localPath    文件本地路径
     * @param yyimCallBack 结果返回回调
     */
    public void uploadCloudFileWithRes(final String owner, final String parentDirId, final String localPath, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // The upload is queued on the upload manager. A refused job gives 8008; otherwise
                // SendCloudFileThread reports the outcome.
                if (!resUploadManage.addRunnable(new SendCloudFileThread(localPath, owner, parentDirId, yyimCallBack))) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(8008, "上传达到最大限制");
                    }
                }
            }
        }.start();
    }

    /**
     * 同步文件
     *
     * @param attachId     资源id
     * @param owner        所有者
     * @param parentDirId  父文件夹id
     * @param localPath    文件本地路径
     * @param yyimCallBack 结果返回回调
     */
    public void uploadCloudFileWithoutRes(final String attachId, final String owner, final String parentDirId, final String localPath, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // For a resource already on the server: the attachment is only registered in the
                // directory, with no upload.
                syncCloudFile(attachId, owner, parentDirId, localPath, yyimCallBack);
            }
        }.start();

    }

    private void syncCloudFile(final String attachId, final String owner, final String parentDirId, final String localPath, final YYIMCallBack yyimCallBack) {
        // Shared by both upload paths and runs on the calling thread, which is a background thread
        // in both. The public-disk permission check here mirrors the one in createCloudFile.
        if (owner.equals("cloud_disk_pub_owner") && !getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
            if (yyimCallBack != null) {
                yyimCallBack.onError(8006, "您没有权限操作");
            }
        } else {
            AttachmentOperationPacket packet = new AttachmentOperationPacket();
            packet.setOperation(OperationPacket.Operation.create);
            packet.setAttachId(attachId);
            packet.setOwner(JUMPHelper.getCloudDiskOwner(owner));
            packet.setNewDirId(parentDirId);
            try {
                OperationResultPacket resultPacket = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                // Creator, creation time and a download count of 0 are set locally. Name, size and
                // ts come from the reply, and the parent directory then gets the same ts.
                YYCloudFile file = new YYCloudFile();
                file.setDir(false);
                file.setParentDirId(parentDirId);
                file.setDownloadCounts(0L);
                file.setCreator(YYIMSessionManager.getInstance().getUserId());
                file.setCreatorDate(System.currentTimeMillis());
                file.setName(resultPacket.getAttach().getName());
                file.setId(attachId);
                file.setParentOwner(owner);
                file.setModifyDate(resultPacket.getTs());
                file.setSize(resultPacket.getAttach().getSize());
                file.setLocalPath(localPath);
                YYIMChatDBUtil.insertOrUpdateCloudFile(file);
                ContentValues values = new ContentValues();
                values.put(YYCloudFile.MODIFY_DATE, Long.valueOf(resultPacket.getTs()));
                YYIMChatDBUtil.updateCloudDirFile(parentDirId, owner, values);
                if (yyimCallBack != null) {
                    yyimCallBack.onSuccess(null);
                }
            } catch (Exception e) {
                YYIMLogger.d(TAG, "uploadCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "上传失败" : e.getMessage()));
                if (yyimCallBack != null) {
                    // An error message containing 4001 is reported as 8002 with the file-exists
                    // text. Other errors pass their message with code 0, or a default text when
                    // the message is empty.
                    if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("4001")) {
                        yyimCallBack.onError(8002, "文件已存在");
                    } else {
                        yyimCallBack.onError(0, TextUtils.isEmpty(e.getMessage()) ? "上传失败" : e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 服务器删除文件/文件夹
     *
     * @param attachId     资源id
     * @param dirId        父文件夹id
     * @param owner        所有人id
     * @param yyimCallBack 结果返回回调
     */
    public void deleteCloudFile(final String attachId, final String dirId, final String owner, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                if (owner.equals("cloud_disk_pub_owner") && !getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(8006, "您没有权限操作");
                    }
                } else {
                    AttachmentOperationPacket packet = new AttachmentOperationPacket();
                    packet.setAttachId(attachId);
                    packet.setDirId(dirId);
                    packet.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    packet.setOperation(OperationPacket.Operation.delete);
                    try {
                        // Once the server replies, the local row is deleted and the parent
                        // directory's modify date is set to the reply ts.
                        OperationResultPacket result = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                        YYIMChatDBUtil.deleteCloudFile(attachId, dirId, owner);
                        ContentValues values = new ContentValues();
                        values.put(YYCloudFile.MODIFY_DATE, Long.valueOf(result.getTs()));
                        YYIMChatDBUtil.updateCloudDirFile(dirId, owner, values);
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(null);
                        }
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, "deleteCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "删除失败" : e.getMessage()));
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(8004, TextUtils.isEmpty(e.getMessage()) ? "删除失败" : e.getMessage());
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 服务器移动文件
     *
     * @param attachId     资源id
     * @param dirId        父文件夹id
     * @param owner        所有人id
     * @param newDirId     新父文件夹id
     * @param yyimCallBack 结果返回回调
     */
    public void moveCloudFile(final String attachId, final String dirId, final String owner, final String newDirId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                if (owner.equals("cloud_disk_pub_owner") && !getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(8006, "您没有权限操作");
                    }
                } else {
                    AttachmentOperationPacket attachmentOperationPacket = new AttachmentOperationPacket();
                    attachmentOperationPacket.setAttachId(attachId);
                    attachmentOperationPacket.setDirId(dirId);
                    attachmentOperationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    attachmentOperationPacket.setOperation(OperationPacket.Operation.move);
                    attachmentOperationPacket.setNewDirId(newDirId);
                    try {
                        OperationResultPacket result = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(attachmentOperationPacket).nextResultOrThrow();
                        // The moved file row is rebuilt from the reply and placed under newDirId.
                        // Both the new and the old parent then get the reply ts, and cloud-file
                        // observers are notified.
                        YYIMChatDBUtil.updateCloudFile(new YYCloudFile(dirId, JUMPHelper.getCloudDiskOwner(owner), result.getAttach()), newDirId);
                        ContentValues values = new ContentValues();
                        values.put(YYCloudFile.MODIFY_DATE, Long.valueOf(result.getTs()));
                        YYIMChatDBUtil.updateCloudDirFile(newDirId, owner, values);
                        YYIMChatDBUtil.updateCloudDirFile(dirId, owner, values);
                        YYIMDBNotifier.getInstance().notifyCloudFile();
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(null);
                        }
                    } catch (Exception e) {
                        YYIMLogger.d(TAG, "moveCloudFile : " + (TextUtils.isEmpty(e.getMessage()) ? "移动失败" : e.getMessage()));
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(8004, TextUtils.isEmpty(e.getMessage()) ? "移动失败" : e.getMessage());
                        }
                    }
                }
            }
        }.start();
    }

    public void searchCloudFile(final String owner, final String keyWord, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                // Search results are not stored. Each attachment becomes a YYCloudFile with an
                // empty parent dir id, and a reply with no attachment list gives 8003.
                AttachmentSearchPacket attachmentOperationPacket = new AttachmentSearchPacket();
                attachmentOperationPacket.setKeyword(keyWord);
                attachmentOperationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                try {
                    AttachmentSearchResultPacket resultPacket = (AttachmentSearchResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(attachmentOperationPacket).nextResultOrThrow();
                    if (yyimCallBack != null) {
                        List<YYCloudFile> list = new ArrayList<>();
                        if (resultPacket.getAttachs() != null) {
                            for (AttachmentItem entity : resultPacket.getAttachs()) {
                                list.add(new YYCloudFile("", JUMPHelper.getCloudDiskOwner(owner), entity));
                            }
                            yyimCallBack.onSuccess(list);
                        } else {
                            if (yyimCallBack != null) {
                                yyimCallBack.onError(8003, "搜索文件为空");
                            }
                        }
                    }
                } catch (Exception e) {
                    YYIMLogger.d(TAG, "searchCloudFile :" + (TextUtils.isEmpty(e.getMessage()) ? "搜索文件失败" : e.getMessage()));
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(8003, TextUtils.isEmpty(e.getMessage()) ? "搜索文件失败" : e.getMessage());
                    }
                }
            }
        }.start();
    }

    public void reNameCloudFile(final String attachId, final String dirId, final String owner, final String name, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                if (owner.equals("cloud_disk_pub_owner") && !getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(8006, "您没有权限操作");
                    }
                } else {
                    AttachmentOperationPacket attachmentOperationPacket = new AttachmentOperationPacket();
                    attachmentOperationPacket.setAttachId(attachId);
                    attachmentOperationPacket.setDirId(dirId);
                    attachmentOperationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    attachmentOperationPacket.setName(name);
                    attachmentOperationPacket.setOperation(OperationPacket.Operation.rename);
                    try {
                        OperationResultPacket packet = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(attachmentOperationPacket).nextResultOrThrow();
                        // values is reused. The parent directory first gets only the new modify
                        // date; then NAME is added and the file row gets both. Adding NAME before
                        // the first update would rename the directory row too.
                        ContentValues values = new ContentValues();
                        values.put(YYCloudFile.MODIFY_DATE, Long.valueOf(packet.getTs()));
                        YYIMChatDBUtil.updateCloudDirFile(dirId, owner, values);
                        values.put(YYCloudFile.NAME, packet.getAttach().getName());
                        YYIMChatDBUtil.updateCloudFile(attachId, dirId, owner, values);
                        YYIMDBNotifier.getInstance().notifyCloudFile();
                        if (yyimCallBack != null) {
                            // onSuccess receives the requested name, while the stored name comes
                            // from the reply.
                            yyimCallBack.onSuccess(name);
                        }
                    } catch (Exception e) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "重命名失败" : e.getMessage());
                        }
                    }
                }
            }
        }.start();
    }


    public void reNameCloudDirFile(final String dirId, final String owner, final String name, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                if (owner.equals("cloud_disk_pub_owner") && !getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(8006, "您没有权限操作");
                    }
                } else {
                    DirectoryOperationPacket entity = new DirectoryOperationPacket();
                    entity.setDirId(dirId);
                    entity.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    entity.setName(name);
                    entity.setOperation(OperationPacket.Operation.rename);
                    try {
                        OperationResultPacket packet = (OperationResultPacket) JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(entity).nextResultOrThrow();
                        // The directory row itself gets the reply's name and ts; its parent's
                        // modify date is not changed here.
                        ContentValues values = new ContentValues();
                        values.put(YYCloudFile.MODIFY_DATE, Long.valueOf(packet.getTs()));
                        values.put(YYCloudFile.NAME, packet.getDirectory().getName());
                        YYIMChatDBUtil.updateCloudDirFile(dirId, owner, values);
                        YYIMDBNotifier.getInstance().notifyCloudFile();
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(name);
                        }
                    } catch (Exception e) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "重命名失败" : e.getMessage());
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 删除文件夹
     *
     * @param dirId        dirId
     * @param owner        owner
     * @param yyimCallBack yyimCallBack
     */
    public void deleteCloudDirFile(final String dirId, final String owner, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                if (owner.equals("cloud_disk_pub_owner") && !getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(8006, "您没有权限操作");
                    }
                } else {
                    DirectoryOperationPacket attachmentOperationPacket = new DirectoryOperationPacket();
                    attachmentOperationPacket.setDirId(dirId);
                    attachmentOperationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    attachmentOperationPacket.setOperation(OperationPacket.Operation.delete);
                    try {
                        // The reply's content is not read. Once it arrives without error, the
                        // local rows tied to dirId and owner are removed, and failures share code
                        // 8005 with the rename methods.
                        JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(attachmentOperationPacket).nextResultOrThrow();
                        YYIMChatDBUtil.deleteBelongToCloudDirFile(dirId, owner);
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(null);
                        }
                    } catch (Exception e) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "删除文件夹失败" : e.getMessage());
                        }
                    }
                }
            }
        }.start();
    }

    public void moveCloudDirFile(final String dirId, final String owner, final String newDirId, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                if (owner.equals("cloud_disk_pub_owner") && !getYmSettings().isCloudDiskPublicManager(YYIMSessionManager.getInstance().getUserId())) {
                    if (yyimCallBack != null) {
                        yyimCallBack.onError(8006, "您没有权限操作");
                    }
                } else {
                    DirectoryOperationPacket attachmentOperationPacket = new DirectoryOperationPacket();
                    attachmentOperationPacket.setDirId(dirId);
                    attachmentOperationPacket.setOwner(JUMPHelper.getCloudDiskOwner(owner));
                    attachmentOperationPacket.setNewDirId(newDirId);
                    attachmentOperationPacket.setOperation(OperationPacket.Operation.move);
                    try {
                        // Locally only the directory's parent id changes. Unlike moveCloudFile, no
                        // modify dates are updated.
                        JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(attachmentOperationPacket).nextResultOrThrow();
                        ContentValues values = new ContentValues();
                        values.put(YYCloudFile.PARENTDIRID, newDirId);
                        YYIMChatDBUtil.updateCloudDirFile(dirId, owner, values);
                        YYIMDBNotifier.getInstance().notifyCloudFile();
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(null);
                        }
                    } catch (Exception e) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onError(8005, TextUtils.isEmpty(e.getMessage()) ? "移动文件夹失败" : e.getMessage());
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * 更新云盘文件的localPath
     */
    public int updateCloudFileLocalPath(String attachId, String dirId, String owner, String localPath) {
        return YYIMChatDBUtil.updateCloudFile(attachId, dirId, owner, localPath);
    }


    public void cancelNotifier() {
        if (ymSettings.isNewmsgPreview()) {
            YYIMNotifier.getInstance().cancelNotification();
        } else {
            YYIMNotifier.getInstance().cancelDefaultNotification();
        }
    }

    /**
     * 修改密码
     *
     * @param password     修改的密码
     * @param yyimCallBack 回调
     */
    public void modifyPassword(final String password, final YYIMCallBack yyimCallBack) {
        new Thread() {
            @Override
            public void run() {
                SyncHttpClient client = new SyncHttpClient();
                String etpId = getYmSettings().getEtpKey();
                String appId = getYmSettings().getAppKey();
                String userName = YYIMSessionManager.getInstance().getUserId();
                String modifyPasswordServletUrl = getYmSettings().getModifyPasswordServlet();
                // The URL is the servlet base followed by /etpKey/appKey/userId/password, so base,
                // e1, a1 and u1 give base/e1/a1/u1/password. The token and the new password are
                // sent as PUT parameters.
                modifyPasswordServletUrl += "/" + etpId;
                modifyPasswordServletUrl += "/" + appId;
                modifyPasswordServletUrl += "/" + userName;
                modifyPasswordServletUrl += "/password";
                RequestParams params = new RequestParams();
                params.put("token", YYIMSessionManager.getInstance().getToken());
                params.put("password", password);
                client.put(modifyPasswordServletUrl, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        if (yyimCallBack != null) {
                            yyimCallBack.onSuccess(password);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        if (yyimCallBack != null) {
                            // Statuses 400, 401 and 500 map to 9001, 9002 and 9003. Any other
                            // status is passed through as the error number.
                            switch (statusCode) {
                                case 400:
                                    yyimCallBack.onError(9001, "用户名无合法,或者版本号不合法");
                                    break;
                                case 401:
                                    yyimCallBack.onError(9002, "token无效/过期，或用户名与Token不对应");
                                    break;
                                case 500:
                                    yyimCallBack.onError(9003, "内部服务器错误");
                                    break;
                                default:
                                    yyimCallBack.onError(statusCode, "修改密码失败");
                                    break;
                            }
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * sdk 是否连接
     *
     * @return boolean
     */
    public boolean isConnected() {
        // Being connected is not enough; the connection must also be authenticated.
        return JUMPManager.getInstance().isConnected() && JUMPManager.getInstance().isAuthenticated();
    }

    /**
     * 网络是否可用
     *
     * @param activity activity
     * @return boolean
     */
    public boolean isNetworkAvailable(Activity activity) {
        ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        } else {
            // Returns true when any network reported by the system is in the CONNECTED state. A
            // missing service or an empty list gives false.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 上传文件到服务器
     */
    private class SendCloudFileThread implements Runnable {
        private String localPath;
        private String owner;
        private String parentDirId;
        private YYIMCallBack yyimCallBack;

        public SendCloudFileThread(String localPath, String owner, String parentDirId, YYIMCallBack yyimCallBack) {
            this.localPath = localPath;
            this.owner = owner;
            this.parentDirId = parentDirId;
            this.yyimCallBack = yyimCallBack;
        }

        @Override
        public void run() {
            // Uploads with an empty target and all three flags false, then registers the result
            // through syncCloudFile on this same thread. An empty download path gives 8008.
            File file = new File(localPath);

            MessageResUploadTask uploadTask = new MessageResUploadTask();
            uploadTask.upload(file, "", "",
                    false,
                    false,
                    false);
            if (!TextUtils.isEmpty(uploadTask.getDownLoadPath())) {
                syncCloudFile(uploadTask.getDownLoadPath(), owner, parentDirId, localPath, yyimCallBack);
            } else {
                if (yyimCallBack != null) {
                    yyimCallBack.onError(8008, "上传资源失败");
                }
            }
        }
    }

}
