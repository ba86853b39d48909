/*
 * Represents one node of the organization tree, either a department or a person, and moves it
 * between server items, database rows and ContentValues. The two item constructors fill a node
 * from OrgItemEntity or UserItem, take the parent id from the caller, and take the session user as
 * owner. The Cursor constructor rebuilds a node from a stored row, and toContentValues writes it
 * back. The owner id is written through JUMPHelper.getFullId and read back through getBareId, and
 * both flags are stored as the strings "true" and "false".
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemEntity;

/**
 * 组织机构节点（部门或人员）
 *
 */
public class YYOrgStruct extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = -8163205587417339425L;

    // database table field definition
    public static final String USER_ID = "user_id";    //id of the user owning this record
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String IS_USER = "is_user";    // "true" or "false"
    public static final String PID = "pid";
    public static final String PHOTO = "photo";
    public static final String EMAIL = "email";
    public static final String IS_LEAF = "is_leaf";    // "true" or "false"

    /**
     * The projection holds every column the Cursor constructor reads, plus the _ID row key from
     * BaseColumns.
     */
    public static final String[] ALL_COLUMNS = {_ID, USER_ID, ID, NAME, IS_USER, PID, PHOTO, EMAIL, IS_LEAF};

    /** 判断节点是否已存储时查询的列 */
    public static final String[] REQUIRED_COLUMNS = {_ID, USER_ID, ID};

    private String userId;
    private String id;
    private String name;
    private boolean user;
    private String pid;
    private String photo;
    private String email;
    private boolean leaf;

    /**
     * A node known only by id and name (the parent of a loaded level); its parent is unknown.
     */
    public YYOrgStruct() {
        super();
        // The owner comes from the session when the object is built; pid stays null, which limits
        // what toContentValues writes.
        this.userId = YYIMSessionManager.getInstance().getUserId();
    }

    public YYOrgStruct(Cursor cursor) {
        super();
        this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, USER_ID));
        this.id = YMDbUtil.getString(cursor, ID);
        this.name = YMDbUtil.getString(cursor, NAME);
        // Boolean.parseBoolean yields true only for "true", ignoring case, so a null or any other
        // stored value reads as false.
        this.user = Boolean.parseBoolean(YMDbUtil.getString(cursor, IS_USER));
        this.pid = YMDbUtil.getString(cursor, PID);
        this.photo = YMDbUtil.getString(cursor, PHOTO);
        this.email = YMDbUtil.getString(cursor, EMAIL);
        this.leaf = Boolean.parseBoolean(YMDbUtil.getString(cursor, IS_LEAF));
    }

    /**
     * 部门节点
     */
    public YYOrgStruct(OrgItemEntity item, String parentId) {
        this();
        this.id = item.getId();
        this.name = item.getName();
        this.user = false;
        this.leaf = item.isLeaf();
        this.pid = parentId;
    }

    /**
     * 人员节点，id为用户的bare id
     */
    public YYOrgStruct(UserItem item, String parentId) {
        this();
        this.id = JUMPHelper.getBareId(item.getJid());
        this.name = item.getName();
        this.photo = item.getPhoto();
        this.email = item.getEmail();
        this.user = true;
        // A person is always a leaf, whatever the server item says.
        this.leaf = true;
        this.pid = parentId;
    }

    public String getUserId() {
        return userId;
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

    /**
     * @return true为人员，false为部门
     */
    public boolean isUser() {
        return user;
    }

    public String getPid() {
        return pid;
    }

    public String getPhoto() {
        return photo;
    }

    public String getEmail() {
        return email;
    }

    public boolean isLeaf() {
        return leaf;
    }

    /**
     * Without a parent id (a node known only by id and name) only the owner, id and name are
     * written, so updating such a node keeps the place and details it already has in the tree.
     */
    public ContentValues toContentValues() {
        // _ID is never put, so the database assigns the row key.
        ContentValues value = new ContentValues();
        value.put(USER_ID, JUMPHelper.getFullId(this.userId));
        value.put(ID, this.id);
        value.put(NAME, this.name);
        // A department with pid "d1" and leaf false writes all eight columns, with is_user "false"
        // and is_leaf "false"; a node from the no-argument constructor writes only three.
        if (this.pid != null) {
            value.put(PID, this.pid);
            value.put(IS_USER, String.valueOf(this.user));
            value.put(IS_LEAF, String.valueOf(this.leaf));
            value.put(PHOTO, this.photo);
            value.put(EMAIL, this.email);
        }
        return value;
    }
}
