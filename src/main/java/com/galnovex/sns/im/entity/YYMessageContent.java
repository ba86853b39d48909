/*
 * Holds the body of one chat message of a numeric type and converts it to and from the JSON text
 * that is sent and stored. check validates a content before sending. parseContent turns it into
 * JSON according to its type. parseMessage rebuilds a content from that JSON and the type kept
 * beside it. Types 16 and 32 serialize YYMessagePubContent directly, while every other type shares
 * one flat JSON object. A parsed content therefore carries neither the original local file path
 * nor the original time.
 */
package com.galnovex.sns.im.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galnovex.sns.im.exception.YYIMMessageException;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * 消息内容
 *
 * The content of a message travels and is stored as JSON whose fields depend on the type:
 * <pre>
 * 2 文本        {content, atUser}
 * 4 文件        {attachId, fileName, fileSize, fileExtension}
 * 8 图片        {attachId, fileName, fileSize, fileExtension, original}
 * 64 语音       {attachId, fileName, fileSize, fileExtension, duration}
 * 128 位置      {attachId, fileName, fileSize, fileExtension, address, latitude, longitude}
 * 16 单篇图文   {title, coverThumbId, url} (YYMessagePubContent)
 * 32 多篇图文   [{title, coverThumbId, url}, ...]
 * 256 分享      {shareTitle, shareDesc, shareImageUrl, shareUrl, extend}
 * 1001 通知     {content, oppId, operHand, oppContent}
 * 其他 (1002 通话记录) {content}
 * </pre>
 * The local file path and the dateline are not part of the JSON.
 */
public class YYMessageContent implements Serializable {

    /**
     * Fixes the serialization identity, so Java serialization does not derive one from the shape
     * of the class.
     */
    private static final long serialVersionUID = -6316051346101001384L;

    /** check: the content is not complete for its type */
    public static final int ERRNO_CONTENT_INVALID = 5002;

    /**
     * Set only by the constructors and never changed afterwards, because there is no setter; it
     * decides which fields parseContent writes.
     */
    private int type;
    /**
     * Milliseconds since the epoch, taken from the clock at construction; parseContent never
     * writes it, so it changes only through setDateline.
     */
    private long dateline;
    private String message;
    private List<String> atUser;
    /**
     * Read only by check, for types 4, 8, 64 and 128; it is never part of the JSON, so
     * parseMessage leaves it null.
     */
    private String localFilePath;
    private String attachId;
    private String fileName;
    private long fileSize;
    private String fileExtension;
    private int original;                   //1 原图
    private int duration;                   //语音时长(秒)
    private String address;
    /**
     * Boxed so that a coordinate missing from the JSON stays null after parseMessage instead of
     * becoming 0.0.
     */
    private Double latitude;
    private Double longitude;
    private String shareTitle;
    private String shareDesc;
    private String shareImageUrl;
    private String shareUrl;
    private String extend;
    /**
     * Used only for type 16, where this object is the whole JSON.
     */
    private YYMessagePubContent messagePubContent;
    /**
     * Used only for type 32, where the list is the whole JSON array, in article order.
     */
    private List<YYMessagePubContent> pubContentMap;
    private String oppId;                   //通知: 操作者
    private String operHand;                //通知: 被操作的成员, 逗号分隔
    private String oppContent;              //通知: 新的群名称

    /**
     * Stamps dateline with the current time; every other field starts as null or 0 until set.
     */
    public YYMessageContent(int type) {
        this.type = type;
        this.dateline = System.currentTimeMillis();
    }

    /**
     * The message is what parseContent writes under "content" for types 2 and 1001 and for the
     * default branch.
     */
    public YYMessageContent(String message, int type) {
        this(type);
        this.message = message;
    }

    /**
     * Checks that the content can be sent: text needs a text, file, image, audio and location
     * need an existing local file, share needs an url.
     */
    public static void check(YYMessageContent content) throws YYIMMessageException {
        // A null content is rejected with the same code as an incomplete one.
        if (content == null) {
            throw new YYIMMessageException(ERRNO_CONTENT_INVALID, "message content is null!");
        }
        // Any type without a case here, 16, 32 and 1001 among them, passes unchecked.
        switch (content.getType()) {
            case 2:
                // TextUtils.isEmpty only tests for null or length 0, so a text made only of spaces
                // still passes.
                if (TextUtils.isEmpty(content.getMessage())) {
                    throw new YYIMMessageException(ERRNO_CONTENT_INVALID, "text is empty!");
                }
                break;
            case 4:
            case 8:
            case 64:
            case 128:
                // The path must be non-empty and name a file that exists at check time; a content
                // rebuilt by parseMessage has no path, so it fails here until setLocalFilePath is
                // called.
                if (TextUtils.isEmpty(content.getLocalFilePath()) || !new File(content.getLocalFilePath()).exists()) {
                    throw new YYIMMessageException(ERRNO_CONTENT_INVALID, "file not exists!");
                }
                break;
            case 256:
                if (TextUtils.isEmpty(content.getShareUrl())) {
                    throw new YYIMMessageException(ERRNO_CONTENT_INVALID, "share url is empty!");
                }
                break;
        }
    }

    /**
     * @return the JSON of the content for its type
     */
    public static String parseContent(YYMessageContent content) {
        // The content must not be null; types 16 and 32 return the serialized object or list as
        // the whole JSON and skip the flat object below.
        switch (content.getType()) {
            case 16:
                return JSON.toJSONString(content.getMessagePubContent());
            case 32:
                return JSON.toJSONString(content.getPubContentMap());
        }
        // Every other type builds one flat object whose key names parseMessage reads back.
        JSONObject json = new JSONObject();
        switch (content.getType()) {
            case 2:
                json.put("content", content.getMessage());
                // The list goes in as a JSON array; parseMessage later reads it back through its
                // string form.
                json.put("atUser", content.getAtUser());
                break;
            case 4:
            case 8:
            case 64:
            case 128:
                json.put("attachId", content.getAttachId());
                json.put("fileName", content.getFileName());
                json.put("fileSize", content.getFileSize());
                json.put("fileExtension", content.getFileExtension());
                // Types 4, 8, 64 and 128 share the four file keys, and three of them add extras; a
                // type 64 content with duration 12 gets the four keys plus "duration": 12, while
                // type 4 gets only the four.
                if (content.getType() == 8) {
                    json.put("original", content.getOriginal());
                } else if (content.getType() == 64) {
                    json.put("duration", content.getDuration());
                } else if (content.getType() == 128) {
                    json.put("address", content.getAddress());
                    json.put("latitude", content.getLatitude());
                    json.put("longitude", content.getLongitude());
                }
                break;
            case 256:
                json.put("shareTitle", content.getShareTitle());
                json.put("shareDesc", content.getShareDesc());
                json.put("shareImageUrl", content.getShareImageUrl());
                json.put("shareUrl", content.getShareUrl());
                json.put("extend", content.getExtend());
                break;
            case 1001:
                json.put("content", content.getMessage());
                json.put("oppId", content.getOppId());
                json.put("operHand", content.getOperHand());
                json.put("oppContent", content.getOppContent());
                break;
            // Any unlisted type, for example 1002, keeps only the message under "content".
            default:
                json.put("content", content.getMessage());
        }
        return json.toJSONString();
    }

    /**
     * @param json the JSON written by parseContent
     * @param type 消息类型
     */
    public static YYMessageContent parseMessage(String json, int type) {
        // The new content takes the current time as its dateline, so the original time has to be
        // restored with setDateline.
        YYMessageContent content = new YYMessageContent(type);
        // Null or empty JSON yields a content with only its type and dateline set.
        if (TextUtils.isEmpty(json)) {
            return content;
        }
        switch (type) {
            case 16:
                content.setMessagePubContent(JSON.parseObject(json, YYMessagePubContent.class));
                return content;
            case 32:
                content.setPubContentMap(JSON.parseArray(json, YYMessagePubContent.class));
                return content;
        }
        // Every key is read whatever the type; a key that is absent gives a null string, 0 from
        // the long and int reads, or a null coordinate, so a type 2 content comes back with
        // fileSize 0 and duration 0.
        JSONObject object = JSON.parseObject(json);
        content.setMessage(object.getString("content"));
        // The atUser array is fetched as JSON text and parsed again into a list of strings.
        content.setAtUser(JSON.parseArray(object.getString("atUser"), String.class));
        content.setAttachId(object.getString("attachId"));
        content.setFileName(object.getString("fileName"));
        content.setFileSize(object.getLongValue("fileSize"));
        content.setFileExtension(object.getString("fileExtension"));
        content.setOriginal(object.getIntValue("original"));
        content.setDuration(object.getIntValue("duration"));
        content.setAddress(object.getString("address"));
        content.setLatitude(object.getDouble("latitude"));
        content.setLongitude(object.getDouble("longitude"));
        content.setShareTitle(object.getString("shareTitle"));
        content.setShareDesc(object.getString("shareDesc"));
        content.setShareImageUrl(object.getString("shareImageUrl"));
        content.setShareUrl(object.getString("shareUrl"));
        content.setExtend(object.getString("extend"));
        content.setOppId(object.getString("oppId"));
        content.setOperHand(object.getString("operHand"));
        content.setOppContent(object.getString("oppContent"));
        return content;
    }

    public int getType() {
        return type;
    }

    public long getDateline() {
        return dateline;
    }

    /**
     * The only way to change the dateline after construction; parseMessage does not call it.
     */
    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<String> getAtUser() {
        return atUser;
    }

    public void setAtUser(List<String> atUser) {
        this.atUser = atUser;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public void setFileExtension(String fileExtension) {
        this.fileExtension = fileExtension;
    }

    public int getOriginal() {
        return original;
    }

    public void setOriginal(int original) {
        this.original = original;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public YYMessagePubContent getMessagePubContent() {
        return messagePubContent;
    }

    public void setMessagePubContent(YYMessagePubContent messagePubContent) {
        this.messagePubContent = messagePubContent;
    }

    public List<YYMessagePubContent> getPubContentMap() {
        return pubContentMap;
    }

    public void setPubContentMap(List<YYMessagePubContent> pubContentMap) {
        this.pubContentMap = pubContentMap;
    }

    public String getOppId() {
        return oppId;
    }

    public void setOppId(String oppId) {
        this.oppId = oppId;
    }

    public String getOperHand() {
        return operHand;
    }

    public void setOperHand(String operHand) {
        this.operHand = operHand;
    }

    public String getOppContent() {
        return oppContent;
    }

    public void setOppContent(String oppContent) {
        this.oppContent = oppContent;
    }
}
