/*
 * Carries one chat file between a file message, the files table and the code that shows it. Built
 * from a message, it takes the file fields from the parsed content and picks owner and other side
 * by direction. toContentValues stores both ids in full form and the cursor constructor reads them
 * back as bare ids, so stored rows match queries by full id. The row id is only known once the
 * file is read from the table.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * 聊天中收发的文件 (table files), owned like its message: jid is the owner, opposite_jid the
 * other side of the chat.
 */
public class YYFile extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = 6025381539787010412L;

    // database, table files field definition
    public static final String FILE_NAME = "file_name";
    public static final String FILE_PATH = "file_path";
    public static final String FILE_SIZE = "file_size";
    public static final String FILE_URL = "file_url";
    public static final String JID = "jid";
    public static final String OPPOSITE_JID = "opposite_jid";
    public static final String DIRECTION = "direction";
    public static final String FILE_EXTENSION = "file_extension";
    public static final String DATE = "date";

    /**
     * Set only by the cursor constructor; a file built from a message keeps 0, and the database
     * assigns the row id on insert.
     */
    private int _id;
    private String fileName;
    private String filePath;                //本地路径
    private long fileSize;
    private String fileUrl;                 //下载地址
    private String userId;
    private String oppositeId;
    private int direction;                  //0 收到, 1 发出
    private String fileExtension;
    private long date;

    public YYFile(Cursor cursor) {
        super();
        this._id = YMDbUtil.getInt(cursor, _ID);
        this.fileName = YMDbUtil.getString(cursor, FILE_NAME);
        this.filePath = YMDbUtil.getString(cursor, FILE_PATH);
        this.fileSize = YMDbUtil.getLong(cursor, FILE_SIZE);
        this.fileUrl = YMDbUtil.getString(cursor, FILE_URL);
        // Stored ids are full; they are reduced to bare ids on reading, matching the ids a message
        // gives.
        this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, JID));
        this.oppositeId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, OPPOSITE_JID));
        this.direction = YMDbUtil.getInt(cursor, DIRECTION);
        this.fileExtension = YMDbUtil.getString(cursor, FILE_EXTENSION);
        this.date = YMDbUtil.getLong(cursor, DATE);
    }

    /**
     * The file of a file message (type 4).
     */
    public YYFile(YYMessage message) {
        super();
        YYMessageContent content = message.getChatContent();
        this.fileName = content.getFileName();
        this.filePath = message.getRes_local();
        this.fileSize = content.getFileSize();
        // The attachment key is expanded to a full url here, so the stored file_url is ready for
        // download.
        this.fileUrl = JUMPHelper.getFullFilePath(content.getAttachId());
        this.direction = message.getDirection();
        // For a sent file (direction 1) the owner is the sender and the other side the receiver;
        // for a received file it is the reverse. Example: a sends to b, giving userId a and
        // oppositeId b; b's copy, received from a, gives userId b and oppositeId a.
        this.userId = direction == 1 ? message.getFromId() : message.getToId();
        this.oppositeId = direction == 1 ? message.getToId() : message.getFromId();
        this.fileExtension = content.getFileExtension();
        this.date = message.getDate();
    }

    /**
     * The owner is written like the owner of a message, so file queries match the same id.
     */
    public ContentValues toContentValues() {
        // Bare ids are turned into full form before storing, as YYMessage does for self_id.
        String jid = JUMPHelper.getFullId(userId);
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            // In an anonymous session every row is owned by this fixed id instead of the user's,
            // the same one YYMessage uses.
            jid = "anonymousUserId/ANONYMOUS";
        }
        ContentValues value = new ContentValues();
        value.put(FILE_NAME, fileName);
        value.put(FILE_PATH, filePath);
        value.put(FILE_SIZE, fileSize);
        value.put(FILE_URL, fileUrl);
        value.put(JID, jid);
        value.put(OPPOSITE_JID, JUMPHelper.getFullId(oppositeId));
        value.put(DIRECTION, direction);
        value.put(FILE_EXTENSION, fileExtension);
        value.put(DATE, date);
        return value;
    }

    public int get_id() {
        return _id;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getOppositeId() {
        return oppositeId;
    }

    public int getDirection() {
        return direction;
    }

    public String getFileExtension() {
        return fileExtension;
    }

    public long getDate() {
        return date;
    }
}
