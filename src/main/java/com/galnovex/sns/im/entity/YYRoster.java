/*
 * Represents one roster entry of the logged-in user, either a friend or a pending friend request,
 * and moves it between a server RosterItem, a database row and ContentValues. It also serves as an
 * IUser for display. The RosterItem constructor maps the server subscription and ask values onto
 * the SUBSCRIPTION_ and TYPE_ constants, the Cursor constructor reads them back as stored ints,
 * and toContentValues writes all eleven columns. A linked YYUser can be attached with setUser; it
 * is never stored, but it lets getIcon fall back to its avatar.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;

import java.util.List;

/**
 * 好友（花名册条目）
 *
 */
public class YYRoster extends BaseEntity implements BaseColumns, IUser {

    private static final long serialVersionUID = -2890312658414719736L;

    // database table field definition
    public static final String USER_ID = "user_jid";    //id of the user owning this record
    public static final String ROSTER_ID = "jid";
    public static final String ALIAS = "alias";
    public static final String PHOTO = "photo";
    public static final String GROUPS = "groups";
    public static final String SUBSCRIPTION = "subscription";
    public static final String TYPE = "type";
    public static final String ANDROID_STATE = "android_state";
    public static final String IOS_STATE = "ios_state";
    public static final String WEB_STATE = "web_state";
    public static final String DESK_STATE = "desk_state";

    /** subscription: 双方已是好友 */
    public static final int SUBSCRIPTION_BOTH = 1;
    /** subscription: 请求中 */
    public static final int SUBSCRIPTION_NONE = 0;
    /** type: 我发出的请求 */
    public static final int TYPE_ASK = 1;
    /** type: 对方发来的请求 */
    public static final int TYPE_RECV = 0;

    private String userId;
    private String rosterId;
    private String alias;
    private String photo;
    private String groups;
    private int subscription;
    private int type;
    // 各端在线状态  上线/聊天中：1；下线：0；其他：2；忙碌：3；离开：4
    private int androidState;
    private int iosState;
    private int webState;
    private int deskState;

    /**
     * Never read from or written to the database; it stays null until setUser, and only then can
     * getIcon fall back to it.
     */
    private YYUser user;

    /**
     * An empty roster (no roster id) stands for "not a friend" in the providers.
     */
    public YYRoster() {
        // Every field keeps its default, so getId returns null, while every int field and the
        // subscription and type values are 0.
        super();
    }

    public YYRoster(Cursor cursor) {
        super();
        this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, USER_ID));
        // Both ids are stored in full form and reduced here with getBareId.
        this.rosterId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, ROSTER_ID));
        this.alias = YMDbUtil.getString(cursor, ALIAS);
        this.photo = YMDbUtil.getString(cursor, PHOTO);
        this.groups = YMDbUtil.getString(cursor, GROUPS);
        this.subscription = YMDbUtil.getInt(cursor, SUBSCRIPTION);
        this.type = YMDbUtil.getInt(cursor, TYPE);
        this.androidState = YMDbUtil.getInt(cursor, ANDROID_STATE);
        this.iosState = YMDbUtil.getInt(cursor, IOS_STATE);
        this.webState = YMDbUtil.getInt(cursor, WEB_STATE);
        this.deskState = YMDbUtil.getInt(cursor, DESK_STATE);
    }

    /**
     * Builds the roster of the logged-in user from a server item: subscription "both" counts as
     * friend, a pending ask marks the request as sent by this user. All device states start
     * offline.
     */
    public YYRoster(RosterItem item) {
        super();
        this.userId = YYIMSessionManager.getInstance().getUserId();
        this.rosterId = JUMPHelper.getBareId(item.getJid());
        this.alias = item.getName();
        this.photo = item.getPhoto();
        List<String> groupList = item.getGroups();
        // For example, groups ["work","family"] become "work,family"; both a null list and an
        // empty list give "".
        this.groups = groupList == null ? "" : TextUtils.join(",", groupList);
        // Only the exact string form of RosterItem.Subscription.both counts as a friend; any other
        // value, including null, maps to SUBSCRIPTION_NONE.
        this.subscription = String.valueOf(RosterItem.Subscription.both).equals(item.getSubscription())
                ? SUBSCRIPTION_BOTH : SUBSCRIPTION_NONE;
        // Only an ask of 1 marks a request sent by this user; 0 or any other value gives
        // TYPE_RECV.
        this.type = item.getAsk() == 1 ? TYPE_ASK : TYPE_RECV;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * @return 好友id（bare id）
     */
    public String getRosterId() {
        return rosterId;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * @return 分组，逗号分隔，无分组时为""
     */
    public String getGroups() {
        // The field is null on a roster built with the no-argument constructor; this getter turns
        // that into "".
        return groups == null ? "" : groups;
    }

    public int getSubscription() {
        return subscription;
    }

    public int getType() {
        return type;
    }

    public int getAndroidState() {
        return androidState;
    }

    public int getIosState() {
        return iosState;
    }

    public int getWebState() {
        return webState;
    }

    public int getDeskState() {
        return deskState;
    }

    public YYUser getUser() {
        return user;
    }

    public void setUser(YYUser user) {
        this.user = user;
    }

    /**
     * @return 好友备注名（alias），可为null
     */
    @Override
    public String getName() {
        return alias;
    }

    @Override
    public String getId() {
        return rosterId;
    }

    /**
     * The roster photo, else the avatar of the linked user.
     */
    @Override
    public String getIcon() {
        // TextUtils.isEmpty treats null and "" alike, so an empty stored photo also triggers the
        // fallback; with no linked user, the empty photo is returned as it is.
        if (TextUtils.isEmpty(photo) && user != null) {
            return user.getAvatar();
        }
        return photo;
    }

    /**
     * Owner and roster ids are written in full form.
     */
    public ContentValues toContentValues() {
        ContentValues value = new ContentValues();
        value.put(USER_ID, JUMPHelper.getFullId(this.userId));
        value.put(ROSTER_ID, JUMPHelper.getFullId(this.rosterId));
        value.put(ALIAS, this.alias);
        value.put(PHOTO, this.photo);
        // The field is written as held, so a null groups value is stored as null even though
        // getGroups reports "".
        value.put(GROUPS, this.groups);
        value.put(SUBSCRIPTION, this.subscription);
        value.put(TYPE, this.type);
        // All four device states are always written; they stay 0 for a roster built from a
        // RosterItem.
        value.put(ANDROID_STATE, this.androidState);
        value.put(IOS_STATE, this.iosState);
        value.put(WEB_STATE, this.webState);
        value.put(DESK_STATE, this.deskState);
        return value;
    }
}
