/*
 * Per-group-chat settings row for the signed-in user with three 1/0 flags: pin to top, do not
 * disturb, and whether member names are shown. A record is created new for a chat id, loaded from
 * a cursor, or written through toContentValues. Ids are bare in memory and full form in the table,
 * and the conversion runs in opposite directions on read and write.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

public class YYChatGroupExtra extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = 2285416146962621252L;
    // database, table chat_group_extra field definition
    public static final String USER_ID = "user_id";
    public static final String CHAT_ID = "chat_id";
    public static final String CHAT_TOP = "chat_top";
    // 1-top，0-unstick，default 0
    public static final String CHAT_DISTURB = "chat_disturb";
    // Chat without interruption，1- yes ，0-not，default 0
    public static final String SHOW_MEMBER_NAME = "show_member_name";
    // show_member_name，0- not show member name ，1- show，default 1

    public static int SETTING_ON = 1;
    public static int SETTING_OFF = 0;

    private String userId;
    private String chatId;
    private int chatTop;
    private int chatDisturb;
    private int showMemberName;

    public YYChatGroupExtra() {
    }

    // 初始化时把chatgroup的用户和自己相关联
    public YYChatGroupExtra(String chatId) {
        // New records default to top off, disturb off and member names shown, matching the
        // defaults noted on the column constants.
        this.setUserId(YYIMSessionManager.getInstance().getUserId());
        this.setChatId(chatId);
        this.setChatTop(SETTING_OFF);
        this.setChatDisturb(SETTING_OFF);
        this.setShowMemberName(SETTING_ON);
    }

    /**
     * Reads every column that toContentValues writes, turning the full-form ids back into bare ids
     * so a stored record compares equal to one made in memory.
     */
    public YYChatGroupExtra(Cursor cursor) {

        this.setUserId(JUMPHelper.getBareId(YMDbUtil.getString(cursor,
                YYChatGroupExtra.USER_ID)));
        this.setChatId(JUMPHelper.getBareId(YMDbUtil.getString(cursor,
                YYChatGroupExtra.CHAT_ID)));
        this.setChatTop(YMDbUtil.getInt(cursor, YYChatGroupExtra.CHAT_TOP));
        this.setChatDisturb(YMDbUtil.getInt(cursor,
                YYChatGroupExtra.CHAT_DISTURB));
        this.setShowMemberName(YMDbUtil.getInt(cursor,
                YYChatGroupExtra.SHOW_MEMBER_NAME));
    }

    /**
     * Puts the same five columns the cursor constructor reads; the BaseColumns row id is not
     * included.
     */
    public ContentValues toContentValues() {
        ContentValues value = new ContentValues();
        value.put(YYChatGroupExtra.USER_ID, JUMPHelper.getFullId(this.getUserId()));
        value.put(YYChatGroupExtra.CHAT_ID, JUMPHelper.getFullId(this.getChatId()));
        value.put(YYChatGroupExtra.CHAT_DISTURB, this.getChatDisturb());
        value.put(YYChatGroupExtra.CHAT_TOP, this.getChatTop());
        value.put(YYChatGroupExtra.SHOW_MEMBER_NAME, this.getShowMemberName());

        return value;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getChatTop() {
        return chatTop;
    }

    public void setChatTop(int chatTop) {
        this.chatTop = chatTop;
    }

    public int getChatDisturb() {
        return chatDisturb;
    }

    public void setChatDisturb(int chatDisturb) {
        this.chatDisturb = chatDisturb;
    }

    public int getShowMemberName() {
        return showMemberName;
    }

    public void setShowMemberName(int showMemberName) {
        this.showMemberName = showMemberName;
    }

}
