/*
 * Member of a group chat as seen by the signed-in user, usable as an IUser. Name and photo live in
 * the inherited field-value map, and their getters fall back to the linked YYUser profile when the
 * stored value is empty. Members are built from a protocol member item or from a database row.
 * Only the row constructor looks the member's profile up through the chat manager. toContentValues
 * writes the resolved name and photo, so a value taken from the profile gets stored in the row.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;

import org.jump.util.StringUtils;

/**
 * 群成员
 *
 */
public class YYChatGroupMember extends BaseEntity implements BaseColumns ,IUser {
    private static final long serialVersionUID = -5759566688707179330L;
    // database table field definition
    public static final String MEMBER_ID = "id";
    public static final String MEMBER_NAME = "name";
    public static final String MEMBER_PHOTO = "photo";
    public static final String CHAT_GROUP_ID = "chat_group_id";
    public static final String USER_ID = "user_id";
    
    private String memberId;                     //群成员id
    private String chatGroupId;                  //群id
    private String userId;                       //用户id
    /**
     * Profile used only as the fallback for name and photo; the getters check it for null.
     */
    private YYUser user;


    public void setUser(YYUser user) {
        this.user = user;
    }

    public YYUser getUser() {
        return user;
    }

    public YYChatGroupMember() {
        super();
    }
    
    /**
     * 构造群成员
     * @param member
     * @param chatGroupId
     */
    public YYChatGroupMember(MucMemberItem member ,String chatGroupId) {
        super();
        // The member id is the bare name of the item's jid, and the owner is the current session
        // user; user stays unset.
        this.memberId = StringUtils.parseBareName(member.getJid());
        this.setMemberPhoto(member.getPhoto());
        this.setMemberName(member.getName());
        this.chatGroupId = chatGroupId;
        this.userId = YYIMSessionManager.getInstance().getUserId();
    }
    
    public YYChatGroupMember(Cursor cursor) {
        super();
        // memberId must be read first, because the profile lookup at the end of this constructor
        // uses it.
        this.memberId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, YYChatGroupMember.MEMBER_ID));
        this.setMemberPhoto(YMDbUtil.getString(cursor, YYChatGroupMember.MEMBER_PHOTO));
        this.setMemberName(YMDbUtil.getString(cursor, YYChatGroupMember.MEMBER_NAME));
        this.chatGroupId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, YYChatGroupMember.CHAT_GROUP_ID));
        this.userId = JUMPHelper.getBareId(YMDbUtil.getString(cursor, YYChatGroupMember.USER_ID));
        // If this yields null, the name and photo getters return only the stored values.
        this.user = YYIMChatManager.getInstance().queryUser(memberId);
    }
    
    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    
    /**
     * Prefers the stored photo, then the profile avatar, then "". For example, an empty stored
     * photo with an avatar of "p.png" gives "p.png", and both empty gives "", so this never
     * returns null.
     */
    public String getMemebrPhoto() {
        return TextUtils.isEmpty((String) getFieldValue(MEMBER_PHOTO)) ? (getUser() != null && !TextUtils.isEmpty(getUser().getAvatar()) ? getUser().getAvatar() : "") : (String) getFieldValue(MEMBER_PHOTO);
    }
    
    public void setMemberPhoto(String photo) {
        setFieldValue(MEMBER_PHOTO, photo);
    }
    
    /**
     * Unlike the photo getter, this may return null. When StringUtils.isEmpty reports the stored
     * name as empty and the profile has no name, the stored value itself is returned.
     */
    public String getMemberName() {        
        String name = (String) getFieldValue(MEMBER_NAME);
        if (StringUtils.isEmpty(name)) {
            if (getUser() != null && !TextUtils.isEmpty(getUser().getName())) {
                name = getUser().getName();
            }
        }       
        return name;
    }
    
    public void setMemberName(String name) {
        setFieldValue(MEMBER_NAME, name);
    }


    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    @Override
    public String getName() {
        return getMemberName();
    }

    @Override
    public String getId() {
        return getMemberId();
    }

    @Override
    public String getIcon() {
        return getMemebrPhoto();
    }

    /**
     * Name and photo go through the fallback getters, so the row may hold profile values instead
     * of the stored ones; ids are written in full form.
     */
    public ContentValues toContentValues() {
        ContentValues value = new ContentValues();
        value.put(YYChatGroupMember.MEMBER_ID, JUMPHelper.getFullId(this.getMemberId()));
        value.put(YYChatGroupMember.MEMBER_NAME, this.getName());
        value.put(YYChatGroupMember.MEMBER_PHOTO, this.getMemebrPhoto());
        value.put(YYChatGroupMember.CHAT_GROUP_ID, JUMPHelper.getFullId(this.getChatGroupId()));
        value.put(YYChatGroupMember.USER_ID, JUMPHelper.getFullId(this.getUserId()));

        return value;
    }
}
