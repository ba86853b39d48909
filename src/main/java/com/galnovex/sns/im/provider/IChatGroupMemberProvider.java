package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.entity.YYChatGroupMember;

import java.util.List;

/**
 * 聊天组成员数据服务提供接口</br>
 *
 * @see com.galnovex.sns.im.entity.YYChatGroupMember
 * @see com.galnovex.sns.im.provider.ChatGroupMemberProvider
 */
public abstract class IChatGroupMemberProvider {

    /**
     * 加载群成员信息
     *
     * @param groupId 群标识
     * @return 群成员信息列表，null 获取群成员信息失败
     */
    public abstract List<YYChatGroupMember> getGroupMembers(String groupId);

    /**
     * 添加成员
     *
     * @param to      标识
     * @param friends  用户标识列表
     * @param groupId 群标识
     * @return true 成功，false 失败
     */
    public abstract boolean addGroupMember(List<String> friends, String to, String groupId);

    /**
     * 删除聊天组成员
     *
     * @param members 删除的成员列表，多个成员id用逗号分隔，例如jid1,jid2,jid3
     */
    public abstract void deleteGroupMember(String members);

    /**
     * 查询群成员</br>
     *
     * @param chatGroupId 群标识
     * @return 群成员列表
     */
    public abstract List<YYChatGroupMember> queryGroupMembers(String chatGroupId);

}
