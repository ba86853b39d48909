/*
 * Wraps one user found by a search: the constructor copies the protocol item's fields and narrows
 * its jid to a bare id, while the friend flag starts false and is left for the caller to set
 * through setFriend.
 */
package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;

/**
 * 用户搜索结果
 *
 */
public class YYSearchEntity extends BaseEntity {

    private static final long serialVersionUID = -6012675013496431542L;

    private String id;
    private String name;
    private String photo;
    private String email;
    /** 是否已是好友 */
    private boolean friend;

    public YYSearchEntity(UserItem item) {
        super();
        // Passed through getBareId so the id has the same bare form that YYUser keeps for users.
        this.id = JUMPHelper.getBareId(item.getJid());
        this.name = item.getName();
        this.photo = item.getPhoto();
        this.email = item.getEmail();
    }

    /**
     * @return 用户id（bare id）
     */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getEmail() {
        return email;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}
