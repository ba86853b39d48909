/*
 * Per-chat settings row linking the signed-in user to one chat, with pin-to-top and do-not-disturb
 * flags stored as 1 or 0. A record is created new for a chat id, loaded from a database cursor, or
 * turned into ContentValues for writing. In memory the ids are kept in bare form; toContentValues
 * writes them in full form, and the cursor constructor turns them back into bare ids.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

public class YYChatExtra extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = -1152992582130816898L;

    // database, table chatExtra field definition
    public static final String USER_ID = "user_id";
    public static final String CHAT_ID = "chat_id";
    public static final String CHAT_TOP = "chat_top";// Top chat entries,
                                                     // 1-top，0-unstick，default
                                                     // 0
    public static final String CHAT_DISTURB = "chat_disturb";// Chat without
                                                             // interruption，1-
                                                             // yes ，0-not，default
                                                             // 0

    public static int SETTING_ON = 1;
    public static int SETTING_OFF = 0;

    private String userId;
    private String chatId;
    private int chatTop;
    private int chatDisturb;


    public YYChatExtra() {
    }

    /**
     * A new record belongs to the current session user and starts with both flags off, the same as
     * the column defaults described above.
     */
    public YYChatExtra(String chatId) {
        // 初始化时把chat的用户和自己相关联
        this.setUserId(YYIMSessionManager.getInstance().getUserId());
        this.setChatId(chatId);
        this.setChatTop(SETTING_OFF);
        this.setChatDisturb(SETTING_OFF);
    }

    /**
     * Reads the row at the cursor's current position, reducing the stored full-form ids to bare
     * ids, which is the reverse of toContentValues.
     */
    public YYChatExtra(Cursor cursor) {
        this.setUserId(JUMPHelper.getBareId(YMDbUtil.getString(cursor,
                YYChatExtra.USER_ID)));
        this.setChatId(JUMPHelper.getBareId(YMDbUtil.getString(cursor,
                YYChatExtra.CHAT_ID)));
        this.setChatTop(YMDbUtil.getInt(cursor, YYChatExtra.CHAT_TOP));
        this.setChatDisturb(YMDbUtil.getInt(cursor, YYChatExtra.CHAT_DISTURB));

    }

    /**
     * Uses the same column keys the cursor constructor reads, so writing and reading back gives
     * the same values. The BaseColumns row id is not put.
     */
    public ContentValues toContentValues() {
        ContentValues value = new ContentValues();
        value.put(YYChatExtra.USER_ID, JUMPHelper.getFullId(this.getUserId()));
        value.put(YYChatExtra.CHAT_ID, JUMPHelper.getFullId(this.getChatId()));
        value.put(YYChatExtra.CHAT_DISTURB, this.getChatDisturb());
        value.put(YYChatExtra.CHAT_TOP, this.getChatTop());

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

}
