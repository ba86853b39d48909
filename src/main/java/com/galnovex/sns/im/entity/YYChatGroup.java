/*
 * Group chat record for the signed-in user that can stand in for an IUser, with the group name as
 * its name and the group id as its id. It is built from a database row, a group detail packet, a
 * listed room item, or an id and name. The owner comes from the row when the record is loaded and
 * from the current session otherwise. The state field says whether the group is joined: the
 * room-item constructor asks the chat manager's local group lookup, and the other non-default
 * constructors set joined. Only owner, group id and name are persisted.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;

import java.util.List;

import org.jump.util.StringUtils;

/**
 * 群
 *
 */
public class YYChatGroup extends BaseEntity implements BaseColumns ,IUser{

    private static final long serialVersionUID = 7864669787778762191L;
    
    public static final String USER_ID = "jid";    //id of the user owning this record
    public static final String CHAT_GROUP_ID = "chat_group_id";
    public static final String CHAT_GROUP_NAME = "chat_group_name";
    
    /**
     * Values for state. State is not a column, so the cursor constructor has to set it again.
     */
    public static final int STATE_JOIN = 1;
    public static final int STATE_UNJOIN = 0;
    
    private String userId;
    private String chatGroupId;
    private String chatGroupName;
    private int    state;
    
    /**
     * No constructor fills this and it is not persisted, so it stays null until setMembersList is
     * called.
     */
    private List<YYRoster> membersList;
    

    public YYChatGroup() {
        //初始化时把chat_group的jid和用户名相关联
        super();
        this.userId = YYIMSessionManager.getInstance().getUserId();
    }
    
    public YYChatGroup(Cursor cursor) {
        super();
        // Stored ids are in full form and are reduced to bare ids. A loaded row is always marked
        // joined.
        this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, YYChatGroup.USER_ID));
        this.chatGroupId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, YYChatGroup.CHAT_GROUP_ID));
        this.chatGroupName =  YMDbUtil.getString(cursor, YYChatGroup.CHAT_GROUP_NAME);
        
        setState(STATE_JOIN);
    }

    /**
     * 构造群
     * @param packet
     */
    public YYChatGroup(MUCDetailInfoResultPacket packet) {
        super();
        this.userId = YYIMSessionManager.getInstance().getUserId();
        // The group id is the packet's sender address reduced to bare form.
        this.chatGroupId = JUMPHelper.getBareId(packet.getFrom());
        this.chatGroupName = packet.getNaturalLanguageName();
        setState(STATE_JOIN);
    }
    
    public YYChatGroup(MUCItem hostedRoom) {
        super();
        this.userId = YYIMSessionManager.getInstance().getUserId();
        this.chatGroupName = hostedRoom.getName();
        // chatGroupId must be assigned before the next line, which looks it up. State is joined
        // only when getChatGroupById returns non-null.
        this.chatGroupId = StringUtils.parseBareName(hostedRoom.getJid());
        setState(YYIMChatManager.getInstance().getChatGroupById(chatGroupId) == null? STATE_UNJOIN : STATE_JOIN);
    }
    
    public YYChatGroup(String chatGroupId ,String chatGroupName) {
        super();
        this.userId = YYIMSessionManager.getInstance().getUserId();
        this.chatGroupName = chatGroupName;
        // The given id is passed through parseBareName here, unlike setChatGroupId, which stores
        // it as given.
        this.chatGroupId = StringUtils.parseBareName(chatGroupId);
        setState(STATE_JOIN);
    }
    
    
    /**
     * @return the membersList
     */
    public List<YYRoster> getMembersList() {
        return membersList;
    }
    /**
     * @param membersList the membersList to set
     */
    public void setMembersList(List<YYRoster> membersList) {
        this.membersList = membersList;
    }
    
    public String getUserId() {
        return userId;
    }
    /**
     * Sets the owner userId, not the group id that getId returns.
     */
    public void setId(String id) {
        this.userId = id;
    }
    public String getChatGroupName() {
        return chatGroupName;
    }
    public void setChatGroupName(String chatGroupName) {
        this.chatGroupName = chatGroupName;
    }
    public String getChatGroupId() {
        return chatGroupId;
    }
    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }
    
    
    /**
     * Ids are written in full form; state and membersList are left out.
     */
    public ContentValues toContentValue() {
        ContentValues value = new ContentValues();
        value.put(YYChatGroup.USER_ID, JUMPHelper.getFullId(this.getUserId()));
        value.put(YYChatGroup.CHAT_GROUP_ID, JUMPHelper.getFullId(this.chatGroupId));
        value.put(YYChatGroup.CHAT_GROUP_NAME, this.chatGroupName);
        return  value;
    }

    @Override
    public String getName() {
        return this.getChatGroupName();
    }

    @Override
    public String getId() {
        return this.getChatGroupId();
    }

    @Override
    public String getIcon() {
        // Groups supply no icon, so IUser callers get null.
        return null;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    /**
     * 本地是否已缓存
     * @return
     */
    public boolean isJoined(){
        return state == STATE_JOIN;
    }
}
