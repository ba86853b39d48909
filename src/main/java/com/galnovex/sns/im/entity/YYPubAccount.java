/*
 * Represents a public account followed by the logged-in user and moves it between a server
 * PubaccountItem, a database row and ContentValues. Both the owner id and the account id are held
 * in the form JUMPHelper.getBareId gives. They are written through JUMPHelper.getFullId and
 * converted back with getBareId when a row is read.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;

/**
 * 公众号
 *
 */
public class YYPubAccount extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = -4428071734829960187L;

    // database table field definition
    public static final String USER_ID = "user_id";    //id of the user owning this record
    public static final String ACCOUNT_ID = "account_id";
    /**
     * The column name is the upper-case "TYPE", unlike the others, so queries must use this
     * constant rather than a lower-case literal.
     */
    public static final String TYPE = "TYPE";
    public static final String NAME = "name";
    public static final String PHOTO = "photo";

    private String userId;
    private String accountId;
    private int type;
    private String name;
    private String photo;

    /**
     * Rebuilds an account from a stored row, converting both stored ids back through getBareId.
     */
    public YYPubAccount(Cursor cursor) {
        super();
        this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, USER_ID));
        this.accountId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, ACCOUNT_ID));
        this.type = YMDbUtil.getInt(cursor, TYPE);
        this.name = YMDbUtil.getString(cursor, NAME);
        this.photo = YMDbUtil.getString(cursor, PHOTO);
    }

    /**
     * An account followed by the logged-in user.
     */
    public YYPubAccount(PubaccountItem item) {
        super();
        // The owner is whoever is logged in when the item is converted; it does not come from the
        // item.
        this.userId = YYIMSessionManager.getInstance().getUserId();
        this.accountId = JUMPHelper.getBareId(item.getJid());
        this.type = item.getType();
        this.name = item.getName();
        this.photo = item.getPhoto();
    }

    public String getUserId() {
        return userId;
    }

    /**
     * @return 公众号id（bare id）
     */
    public String getAccountId() {
        return accountId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public ContentValues toContentValues() {
        // Every column is always put, including a null name or photo.
        ContentValues value = new ContentValues();
        value.put(USER_ID, JUMPHelper.getFullId(this.userId));
        value.put(ACCOUNT_ID, JUMPHelper.getFullId(this.accountId));
        value.put(TYPE, this.type);
        value.put(NAME, this.name);
        value.put(PHOTO, this.photo);
        return value;
    }
}
