/*
 * Local record of a cloud-drive entry, either a file or a directory, kept in a table with
 * upper-case column names. Files are built from an attachment item and directories from a
 * directory item. Each gets a parent directory id, an owner converted by
 * JUMPHelper.getOwnerConstant, and a new uuid from the full account plus a generated id. Rows come
 * back through the cursor constructor, and toContentValue writes every field. The isDir int holds
 * IS_FILE (1) or IS_DIR (0), and isDir/setDir convert it to and from a boolean.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.DirectoryItem;
import com.galnovex.uap.sns.protocol.util.IDMaker;

/**
 * 云盘文件
 *
 */
public class YYCloudFile extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = 1479245279221112420L;
    /**
     * The ISDIR column stores these raw ints, so 1 marks a file and 0 a directory.
     */
    public static final int IS_FILE = 1;
    public static final int IS_DIR = 0;

    /**
     * Column names shared by the cursor constructor and toContentValue; both must use the same key
     * for a value to round-trip.
     */
    public static String ID = "ID";
    public static String NAME = "NAME";
    public static String SIZE = "SIZE";
    public static String CREATOR = "CREATOR";
    public static String DOWNLOADCOUNTS = "DOWNLOADCOUNTS";
    public static String CREATORDATE = "CREATORDATE";
    public static String PARENTDIRID = "PARENTDIRID";
    public static String ISDIR = "ISDIR";
    public static String PARENT_OWNER = "PARENT_OWNER";
    public static String MODIFY_DATE = "MODIFY_DATE";
    public static String LOCAL_PATH = "LOCAL_PATH";
    public static String UUID = "UUID";

    private String id;
    private String name;
    private long size;
    private String creator;
    private long downloadCounts;
    private long creationDate;
    private String parentDirId;
    private int isDir;
    // 本地文件在服务器上属于谁
    private String parentOwner;
    // 本地文件唯一标识
    private String uuid;
    
    private long modifyDate;
    
    private String localPath;
    
    

    public YYCloudFile() {
    }

    /**
     * The download count is read with getInt, so values beyond the int range are not kept.
     */
    public YYCloudFile(Cursor cursor) {

        // Reads back all twelve columns that toContentValue writes; size and dates use getLong.
        isDir = YMDbUtil.getInt(cursor, ISDIR);
        parentDirId = YMDbUtil.getString(cursor, PARENTDIRID);
        creator = YMDbUtil.getString(cursor, CREATOR);
        creationDate = YMDbUtil.getLong(cursor, CREATORDATE);
        downloadCounts = YMDbUtil.getInt(cursor, DOWNLOADCOUNTS);
        size = YMDbUtil.getLong(cursor, SIZE);
        name = YMDbUtil.getString(cursor, NAME);
        id = YMDbUtil.getString(cursor, ID);
        parentOwner = YMDbUtil.getString(cursor, PARENT_OWNER);
        modifyDate = YMDbUtil.getLong(cursor, MODIFY_DATE);
        localPath = YMDbUtil.getString(cursor, LOCAL_PATH);
        uuid = YMDbUtil.getString(cursor, UUID);

    }

    /**
     * Converts the attachment's creation date to epoch milliseconds, so getCreationDate must not
     * return null. modifyDate and localPath keep their defaults of 0 and null.
     */
    public YYCloudFile(String parentDirId, String parentOwner, AttachmentItem attachmentItem) {
        isDir = IS_FILE;
        this.parentDirId = parentDirId;
        this.creationDate = attachmentItem.getCreationDate().getTime();
        this.downloadCounts = attachmentItem.getDownloadCounts();
        this.creator = attachmentItem.getCreator();
        this.size = attachmentItem.getSize();
        this.name = attachmentItem.getName();
        this.id = attachmentItem.getAttachId();
        this.parentOwner = JUMPHelper.getOwnerConstant(parentOwner);
        // The uuid is the full account and a fresh id joined by an underscore; for example,
        // account "acc" and id "x1" give "acc_x1".
        this.uuid = YYIMSessionManager.getInstance().getFullAccount()+"_"+IDMaker.makeId();
    }

    /**
     * Directories take modifyDate from the caller and the creation date from the item as given.
     * Size, creator and download count keep their defaults.
     */
    public YYCloudFile(long modifyDate, String parentDirId, String parentOwner, DirectoryItem directoryItem) {
        isDir = IS_DIR;
        this.parentDirId = parentDirId;
        this.name = directoryItem.getName();
        this.id = directoryItem.getDirId();
        this.parentOwner = JUMPHelper.getOwnerConstant(parentOwner);
        this.modifyDate = modifyDate;
        this.creationDate = directoryItem.getCreateDate();
        this.uuid = YYIMSessionManager.getInstance().getFullAccount()+"_"+IDMaker.makeId();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    


    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getParentOwner() {
        return parentOwner;
    }

    public void setParentOwner(String parentOwner) {
        this.parentOwner = parentOwner;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public long getDownloadCounts() {
        return downloadCounts;
    }

    public void setDownloadCounts(long downloadCounts) {
        this.downloadCounts = downloadCounts;
    }

    public long getCreatorDate() {
        return creationDate;
    }

    public void setCreatorDate(long creatorDate) {
        this.creationDate = creatorDate;
    }

    public String getParentDirId() {
        return parentDirId;
    }

    public void setParentDirId(String parentDirId) {
        this.parentDirId = parentDirId;
    }

    /**
     * True only when the int equals IS_DIR (0); every other value, including IS_FILE, reads as a
     * file.
     */
    public boolean isDir() {
        return isDir == IS_DIR;
    }

    public void setDir(boolean isDir) {
        // true stores IS_DIR (0) and false stores IS_FILE (1).
        this.isDir = isDir ? IS_DIR : IS_FILE;
    }

    /**
     * getCreatorDate supplies CREATORDATE, which the cursor constructor reads back into
     * creationDate.
     */
    public ContentValues toContentValue() {
        ContentValues value = new ContentValues();
        value.put(ID, this.getId());

        value.put(CREATOR, this.getCreator());

        value.put(NAME, this.getName());

        value.put(SIZE, this.getSize());

        value.put(DOWNLOADCOUNTS, this.getDownloadCounts());

        value.put(CREATORDATE, this.getCreatorDate());

        value.put(PARENTDIRID, this.getParentDirId());

        // Writes the raw 1/0 int rather than the isDir() boolean, matching the getInt read in the
        // cursor constructor.
        value.put(ISDIR, this.isDir);

        value.put(PARENT_OWNER, this.getParentOwner());

        value.put(MODIFY_DATE, this.getModifyDate());

        value.put(LOCAL_PATH, this.getLocalPath());
        
        value.put(UUID, this.getUuid());

        return value;
    }

}
