/*
 * Carries one message between the chats table, the parsing of its content and the rest of the SDK.
 * In memory a message has a sender and a receiver; in the table it has an owner and a
 * conversation. Direction decides which of fromId and toId fills each, both when reading a cursor
 * and when building ContentValues. Ids are kept bare in memory and written in full form, and an
 * anonymous session writes every row under one fixed owner. The message text is parsed by type on
 * each call to getChatContent.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.util.IDMaker;

/**
 * 消息
 *
 * A row of table chats belongs to its owner (self_id) and lies in one conversation
 * (group_chat_id): the sender of a received message, the receiver of a sent one. Ids are stored
 * in full form and read back as bare ids.
 */
public class YYMessage extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = -3370591846937592744L;

    // database, table chats field definition
    public static final String PID = "pid";
    public static final String SELF_ID = "self_id";
    public static final String GROUP_CHAT_ID = "group_chat_id";
    public static final String OPPOSITE_ID = "opposite_id";
    public static final String DIRECTION = "direction";
    public static final String MESSAGE = "message";
    public static final String STATUS = "status";
    public static final String RES_STATUS = "res_status";
    public static final String SPECIFIC_STATUS = "specific_status";
    public static final String TYPE = "type";
    public static final String RES_LOCAL = "res_local";
    public static final String RES_THUMB_LOCAL = "res_thumb_local";
    public static final String RES_ORIGINAL_LOCAL = "res_original_local";
    public static final String CHAT_TYPE = "chat_type";
    public static final String RES = "res";
    public static final String UUID = "UUID";
    public static final String ISAT = "ISAT";
    public static final String DATE = "date";

    /** 收到的消息 */
    public static final int DIRECTION_RECEIVE = 0;
    /** 发出的消息 */
    public static final int DIRECTION_SEND = 1;

    /**
     * 0 until the object is read from the table; toContentValues leaves it out, so inserts get a
     * fresh row id.
     */
    private int _id;
    private String pid;
    private String fromId;
    private String toId;
    private String oppoId;                  //单聊为对方id, 群聊为发言的成员id
    private int direction;
    private String message;                 //消息内容 (JSON, 见YYMessageContent)
    private int status;
    private int res_status;
    private int specific_status;
    /**
     * Boxed, so an unset type is null; getChatContent parses that as type 0, and toContentValues
     * stores it as a null column.
     */
    private Integer type;
    private String res_local;
    private String res_thumb_local;
    private String res_original_local;
    private String chat_type;               //chat, groupchat, pubaccountchat, systemchat
    private String res;
    private String uuid;
    private int at;                         //1: 消息@了自己
    /**
     * Boxed like type: an unset date is written as a null date column.
     */
    private Long date;

    public YYMessage() {
        super();
    }

    public YYMessage(Cursor cursor) {
        super();
        this._id = YMDbUtil.getInt(cursor, _ID);
        this.pid = YMDbUtil.getString(cursor, PID);
        this.direction = YMDbUtil.getInt(cursor, DIRECTION);
        // Both stored ids are read as bare ids before being mapped onto sender and receiver.
        String selfId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, SELF_ID));
        String chatId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, GROUP_CHAT_ID));
        // A sent row's owner is the sender and its conversation the receiver; a received row is
        // the reverse. Example: self_id a, group_chat_id b and direction 1 give fromId a and toId
        // b; direction 0 gives fromId b and toId a.
        if (direction == DIRECTION_SEND) {
            this.fromId = selfId;
            this.toId = chatId;
        } else {
            this.fromId = chatId;
            this.toId = selfId;
        }
        // Kept apart from the conversation, since in a group chat the conversation is the group
        // and this is the member who spoke.
        this.oppoId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, OPPOSITE_ID));
        this.message = YMDbUtil.getString(cursor, MESSAGE);
        this.status = YMDbUtil.getInt(cursor, STATUS);
        this.res_status = YMDbUtil.getInt(cursor, RES_STATUS);
        this.specific_status = YMDbUtil.getInt(cursor, SPECIFIC_STATUS);
        this.type = YMDbUtil.getInt(cursor, TYPE);
        this.res_local = YMDbUtil.getString(cursor, RES_LOCAL);
        this.res_thumb_local = YMDbUtil.getString(cursor, RES_THUMB_LOCAL);
        this.res_original_local = YMDbUtil.getString(cursor, RES_ORIGINAL_LOCAL);
        this.chat_type = YMDbUtil.getString(cursor, CHAT_TYPE);
        this.res = YMDbUtil.getString(cursor, RES);
        this.uuid = YMDbUtil.getString(cursor, UUID);
        this.at = YMDbUtil.getInt(cursor, ISAT);
        this.date = YMDbUtil.getLong(cursor, DATE);
    }

    /**
     * Makes this a group notice (type 1001) received in the group: kind is kept as
     * specific_status (100 join, 101 exit, 102 invite/create, 103 kick, 104 rename).
     *
     * @param content  notice content, see YYMessageContent.parseContent
     * @param chatGroupId 群id
     * @param memberId 操作的成员id
     */
    public void initChatGroupMemberAddedMessage(String content, String chatGroupId, String memberId, int kind, long date) {
        this.pid = IDMaker.makeId();
        this.message = content;
        // The notice comes from the group to the current user, so toContentValues stores the user
        // as owner and the group as conversation.
        this.fromId = chatGroupId;
        this.toId = YYIMSessionManager.getInstance().getUserId();
        // The member acted on is kept as oppoId, in the place of the speaking member of a group
        // message.
        this.oppoId = memberId;
        this.direction = DIRECTION_RECEIVE;
        this.chat_type = "groupchat";
        this.type = 1001;
        // specific_status carries the notice kind here rather than a delivery state.
        this.specific_status = kind;
        this.date = date;
    }

    /**
     * The owner is the sender of a sent message and the receiver of a received one; an
     * anonymous session owns its rows under a fixed id. _id is left to the database.
     */
    public ContentValues toContentValues() {
        // Example: a message sent by a to b (direction 1) gets self_id a and group_chat_id b; one
        // received by a from b gets the same pair, so both land in one conversation owned by a.
        String selfId = JUMPHelper.getFullId(direction == DIRECTION_SEND ? fromId : toId);
        if (YYIMSessionManager.getInstance().isAnonymous()) {
            // Only the owner is replaced in an anonymous session; the conversation id still comes
            // from the message.
            selfId = "anonymousUserId/ANONYMOUS";
        }
        ContentValues value = new ContentValues();
        value.put(PID, pid);
        value.put(SELF_ID, selfId);
        // The conversation is whichever side is not the owner, mirroring the cursor constructor.
        value.put(GROUP_CHAT_ID, JUMPHelper.getFullId(direction == DIRECTION_SEND ? toId : fromId));
        value.put(OPPOSITE_ID, JUMPHelper.getFullId(oppoId));
        value.put(DIRECTION, direction);
        value.put(MESSAGE, message);
        value.put(STATUS, status);
        value.put(RES_STATUS, res_status);
        value.put(SPECIFIC_STATUS, specific_status);
        value.put(TYPE, type);
        value.put(RES_LOCAL, res_local);
        value.put(RES_THUMB_LOCAL, res_thumb_local);
        value.put(RES_ORIGINAL_LOCAL, res_original_local);
        value.put(CHAT_TYPE, chat_type);
        value.put(RES, res);
        value.put(UUID, uuid);
        value.put(ISAT, at);
        value.put(DATE, date);
        return value;
    }

    /**
     * @return the content parsed from message by type
     */
    public YYMessageContent getChatContent() {
        // Parsed again on each call from the stored text, so a change made through setMessage
        // shows in the next call.
        return YYMessageContent.parseMessage(message, type == null ? 0 : type);
    }

    /**
     * chat_type is compared as an exact string; null or an unknown value makes all three checks
     * false.
     */
    public boolean isGroupChat() {
        return "groupchat".equals(chat_type);
    }

    public boolean isSystemChat() {
        return "systemchat".equals(chat_type);
    }

    public boolean isPubAccountChat() {
        return "pubaccountchat".equals(chat_type);
    }

    public int get_id() {
        return _id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getOppoId() {
        return oppoId;
    }

    public void setOppoId(String oppoId) {
        this.oppoId = oppoId;
    }

    public int getDirection() {
        return direction;
    }

    /**
     * toContentValues picks owner and conversation from fromId and toId by direction, so changing
     * direction without swapping the ids moves the row to the other owner.
     */
    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRes_status() {
        return res_status;
    }

    public void setRes_status(int res_status) {
        this.res_status = res_status;
    }

    public int getSpecific_status() {
        return specific_status;
    }

    public void setSpecific_status(int specific_status) {
        this.specific_status = specific_status;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getRes_local() {
        return res_local;
    }

    public void setRes_local(String res_local) {
        this.res_local = res_local;
    }

    public String getRes_thumb_local() {
        return res_thumb_local;
    }

    public void setRes_thumb_local(String res_thumb_local) {
        this.res_thumb_local = res_thumb_local;
    }

    public String getRes_original_local() {
        return res_original_local;
    }

    public void setRes_original_local(String res_original_local) {
        this.res_original_local = res_original_local;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getAt() {
        return at;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }
}
