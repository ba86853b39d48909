package com.galnovex.sns.im.entity;

import android.database.Cursor;

import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * 最近会话: the latest message of a conversation with its unread count and settings.
 * Read from the recent-chat query (newmsg_count, is_top, isat) or from plain chats rows, where
 * these three read as 0.
 */
public class YYRecentChat extends BaseEntity {

    private static final long serialVersionUID = 5283349064385418766L;

    private YYMessage lastMessage;
    private String chatId;                  //会话id: 单聊对方id, 群id, 公众号id
    private int newMessageCount;            //未读消息数
    private int top;                        //1: 置顶
    private int atCount;                    //未读的@消息数

    public YYRecentChat(Cursor cursor) {
        super();
        // The message is built from the same row, so the query must return the message columns
        // alongside the counts.
        this.lastMessage = new YYMessage(cursor);
        // The conversation id is the GROUP_CHAT_ID column in bare form.
        this.chatId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, YYMessage.GROUP_CHAT_ID));
        this.newMessageCount = YMDbUtil.getInt(cursor, "newmsg_count");
        this.top = YMDbUtil.getInt(cursor, "is_top");
        this.atCount = YMDbUtil.getInt(cursor, "isat");
    }

    /**
     * @return the roster of the conversation, empty when the peer is no roster
     */
    public YYRoster getRoster() {
        // Queried on each call, not cached.
        return YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItem(chatId);
    }

    /**
     * @return the stored user of the conversation, or null
     */
    public YYUser getUser() {
        return YYIMProviderHandler.getInstance().getUserProvider().queryUserNotLoad(chatId);
    }

    public YYMessage getLastMessage() {
        return lastMessage;
    }

    public String getChatId() {
        return chatId;
    }

    public String getChatType() {
        // Taken from the last message, which the constructor always sets.
        return lastMessage.getChat_type();
    }

    public int getNewMessageCount() {
        return newMessageCount;
    }

    public boolean isTop() {
        // Any value other than 1, including the 0 of plain chats rows, means not pinned.
        return top == 1;
    }

    public int getAtCount() {
        return atCount;
    }
}
