package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.entity.YYChatGroup;

import java.util.List;

/**
 * 聊天组数据服务提供接口</br>
 *
 * @see com.galnovex.sns.im.provider.ChatGroupProvider
 * @see com.galnovex.sns.im.entity.YYChatGroup
 */
public abstract class IChatGroupProvider {

    /**
     * 获取群列表
     *
     * @return 群信息列表，null 获取群信息失败
     */
    public abstract List<YYChatGroup> getChatGroups();

    /**
     * 添加群组
     *
     * @param chatGroupName 群名称
     * @param invitees      邀请成员列表
     */
    public abstract String addChatGroup(String chatGroupName, List<String> invitees);

    /**
     * 删除群组
     *
     * @param chatGroupId 群id
     */
    public abstract boolean deleteChatGroup(String chatGroupId);

    /**
     * 查询群信息</br>
     *
     * @param chatGroupId 群id
     */
    public abstract YYChatGroup queryChatGroup(String chatGroupId);

    /**
     * 查询群信息</br>
     */
    public abstract List<YYChatGroup> queryChatGroups();

    /**
     * 重命名群名称
     *
     * @param chatGroupId 群id
     * @param newName     群名称
     */
    public abstract void reNameChatGroup(String chatGroupId, String newName) throws Exception;

    /**
     * 根据关键字搜索可加入群信息
     *
     * @param keyWords 关键字
     */
    public abstract List<YYChatGroup> searchChatGroupsByKey(String keyWords) throws Exception;

    /**
     * 加入指定群
     *
     * @param groupId 群id
     */
    public abstract void joinChatGroups(String groupId) throws Exception;

    /**
     * 查询指定群信息（根据群id查询群名称信息）
     *
     * @param groupId 群id
     * @return 返回群信息，若查询失败返回null
     */
    public abstract YYChatGroup getChatGroupInfo(String groupId);
}
