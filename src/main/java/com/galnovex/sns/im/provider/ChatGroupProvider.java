/*
 * Implements the chat-group provider over the server connection from JUMPManager and a local
 * ChatGroupDBTable content table. Server operations send a packet and, except for joining, block
 * on nextResultOrThrow for the reply. Local reads filter rows by the session user's full id from
 * YYIMSessionManager. getChatGroups is the sync path: it writes each server group locally,
 * requests its members, and then deletes local groups the server no longer lists, with
 * queryChatGroupIds supplying the local ids for that comparison.
 */
package com.galnovex.sns.im.provider;

import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MUCItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.MUCItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.MUCItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCInfoRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.muc.MUCInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.request.MUCSearchRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.search.result.MUCSearchResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCCreatePacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInfoModifyPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCMemberExitPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresenceMUCPacket;

import java.util.ArrayList;
import java.util.List;

import org.jump.JUMPException;

/**
 * 聊天组数据服务提供类</br>
 *
 * @see com.galnovex.sns.im.provider.IChatGroupProvider
 * @see com.galnovex.sns.im.entity.YYChatGroup
 */
public class ChatGroupProvider extends IChatGroupProvider {

    /**
     * TAG
     */
    private final static String TAG = "ChatGroupProvider";

    /**
     * Returns the server's group list after mirroring it locally. It returns null if any step
     * throws, whether the request, a database write or a member lookup. An empty server list
     * yields an empty list, not null.
     */
    @Override
    public List<YYChatGroup> getChatGroups() {
        // 从服务器加载群信息
        List<YYChatGroup> chatGroups = null;
        try {
            MUCItemsRequestPacket mucItemsRequestPacket = new MUCItemsRequestPacket();
            // The call waits for the reply, and anything it throws reaches the catch below, so the
            // method returns null.
            MUCItemsResultPacket items = JUMPManager.getInstance().getConnection().createPacketCollectorAndSend
                    (mucItemsRequestPacket).nextResultOrThrow();
            List<MUCItem> hostedRooms = items.getItems();

            // 更新本地数据库
            chatGroups = new ArrayList<>();
            if (hostedRooms != null && hostedRooms.size() > 0) {
                for (MUCItem mucItem : hostedRooms) {
                    YYChatGroup group = new YYChatGroup(mucItem);
                    chatGroups.add(group);
                    // Each group row is inserted or updated as it arrives; every write in this
                    // sync passes false, while deleteChatGroup below passes true.
                    YYIMChatDBUtil.insertorUpdateChatGroup(group, false);

                    // 去获取群成员信息
                    if (JUMPManager.isInited()) {
                        // Member loading is skipped while JUMPManager reports it is not
                        // initialised, but the group itself is still stored and returned.
                        YYIMProviderHandler.getInstance().getChatGroupMemberProvider().getGroupMembers(group
                                .getChatGroupId());
                    }
                }
            }

            // 比较并清除服务器上已不存在的群
            List<String> ids = queryChatGroupIds();
            // When the server sends a null item list nothing is deleted, so a missing list never
            // wipes the local groups.
            if (hostedRooms != null) {
                for (MUCItem group : hostedRooms) {
                    ids.remove(JUMPHelper.getBareId(group.getJid()));
                }
                for (String id : ids) {
                    YYIMChatDBUtil.deleteChatGroup(id, false);
                    YYIMChatDBUtil.deleteMembersById(id, false);
                    YYIMChatDBUtil.deleteChat(id);
                }
            }
            // Listeners are notified once after the whole sync rather than once per row.
            YYIMDBNotifier.getInstance().notifyChatGroup();
        } catch (Exception e) {
            YYIMLogger.d(TAG, "load chatroom faild!", e);
            chatGroups = null;
        }

        return chatGroups;
    }

    /**
     * Creates a group with the current user as sender and each entry of groupAtts converted to a
     * full-id invitee. It returns the new group's bare id taken from the reply's sender, or null
     * on any failure. A null groupAtts also gives null, because its loop throws inside the try.
     */
    @Override
    public String addChatGroup(String naturalname, List<String> groupAtts) {
        String chatGroupId = null;
        try {
            // 组建邀请人
            List<String> invitees = new ArrayList<String>();
            for (String userId : groupAtts) {
                invitees.add(JUMPHelper.getFullId(userId));
            }

            // 创建讨论组
            MUCCreatePacket mucDetailInfoRequest = new MUCCreatePacket();
            mucDetailInfoRequest.setFrom(JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
            mucDetailInfoRequest.setInvitees(invitees);
            mucDetailInfoRequest.setNaturalLanguageName(naturalname);

            MUCDetailInfoResultPacket result = JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(mucDetailInfoRequest).nextResultOrThrow();
            chatGroupId = JUMPHelper.getBareId(result.getFrom());
        } catch (Exception e) {
            YYIMLogger.d(e);
        }
        return chatGroupId;
    }

    /**
     * Leaves the group on the server first. Local group, member and chat data are deleted only
     * after the reply arrives, so a failed exit returns false and keeps the local copy.
     */
    @Override
    public boolean deleteChatGroup(String chatgroupId) {
        String groupId = JUMPHelper.processChatGroupId(chatgroupId);
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        MUCMemberExitPacket mucMemberExitPacket = new MUCMemberExitPacket();
        mucMemberExitPacket.setTo(groupId);
        mucMemberExitPacket.setFrom(userId);
        try {
            JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(mucMemberExitPacket)
                    .nextResultOrThrow();

            // 清除本地数据
            YYIMChatDBUtil.deleteChatGroup(groupId, true);
            YYIMChatDBUtil.deleteMembersById(groupId, true);
            YYIMChatDBUtil.deleteChat(groupId);
            return true;
        } catch (JUMPException.NotConnectedException e) {
            YYIMLogger.d(e);
        } catch (Exception e) {
            YYIMLogger.d(e);
        }
        return false;
    }

    @Override
    public YYChatGroup queryChatGroup(String groupId) {
        String ownerId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());

        // 本地查询
        YYChatGroup chatGroup = null;
        // Rows store the group id in full form, so groupId is converted before matching. The first
        // row in _id order wins, and no match returns null.
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                ChatGroupDBTable.REQUIRED_COLUMNS,
                "chat_group_id=? and jid=?",
                new String[]{JUMPHelper.getFullId(groupId), ownerId}, "_id");
        if (cursor.moveToNext()) {
            chatGroup = new YYChatGroup(cursor);
        }
        cursor.close();
        return chatGroup;
    }

    /**
     * Returns every local group owned by the current user in _id order, or an empty list, without
     * contacting the server.
     */
    @Override
    public List<YYChatGroup> queryChatGroups() {

        String ownerId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // 本地查询
        List<YYChatGroup> chatGroups = null;
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                ChatGroupDBTable.REQUIRED_COLUMNS, "jid=?",
                new String[]{ownerId}, "_id");

        chatGroups = new ArrayList<YYChatGroup>();
        while (cursor.moveToNext()) {
            YYChatGroup chatGroup = new YYChatGroup(cursor);
            chatGroups.add(chatGroup);
        }
        cursor.close();

        return chatGroups;
    }

    /**
     * 查询所有讨论组的ID</br>
     *
     * @return 本地讨论组ID列表
     */
    private List<String> queryChatGroupIds() {
        String ownerId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // 从本地查询所有群聊ID
        List<String> groupIds = null;
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI,
                ChatGroupDBTable.REQUIRED_COLUMNS, "jid=?",
                new String[]{ownerId}, "_id");

        groupIds = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // Ids are reduced to bare form so getChatGroups can match them against server jids
            // reduced the same way.
            groupIds.add(JUMPHelper.getBareId(YMDbUtil.getString(cursor,
                    "chat_group_id")));
        }
        cursor.close();

        return groupIds;
    }

    /**
     * Changes only the server-side name and leaves the local row untouched. Any send or reply
     * error propagates to the caller.
     */
    @Override
    public void reNameChatGroup(String chatgroupId, String chatgroupName) throws Exception {
        String groupId = JUMPHelper.processChatGroupId(chatgroupId);
        String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        MUCInfoModifyPacket mucInfoModify = new MUCInfoModifyPacket(groupId);
        mucInfoModify.setNaturalLanguageName(chatgroupName);
        mucInfoModify.setFrom(userId);
        JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(mucInfoModify).nextResultOrThrow();
    }

    /**
     * Turns each server hit into a YYChatGroup without storing it. A null item list gives an empty
     * list, and errors are logged and rethrown.
     */
    @Override
    public List<YYChatGroup> searchChatGroupsByKey(String key) throws Exception {
        List<YYChatGroup> chatGroups = new ArrayList<>();

        MUCSearchRequestPacket mucSearchRequestPacket = new MUCSearchRequestPacket(key);
        try {
            MUCSearchResultPacket mucSearchResultPacket = JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(mucSearchRequestPacket).nextResultOrThrow();
            if (mucSearchResultPacket.getItems() != null) {
                for (MUCItem mucItem : mucSearchResultPacket.getItems()) {
                    YYChatGroup chatGroup = new YYChatGroup(mucItem);
                    chatGroups.add(chatGroup);
                }
            }

        } catch (Exception e) {
            YYIMLogger.d(TAG, "searchChatGroupsByKey error", e);
            throw e;
        }
        return chatGroups;
    }

    /**
     * Sends an available presence to the normalized group id and returns without waiting for a
     * reply, so success only means the packet reached the connection. The user id is passed in its
     * session form, not expanded to a full id.
     */
    @Override
    public void joinChatGroups(String groupId) throws Exception {

        String userId = YYIMSessionManager.getInstance().getUserId();

        PresenceMUCPacket packet = new PresenceMUCPacket(JUMPHelper.processChatGroupId(groupId), userId,
                PresenceMUCPacket
                        .TYPE_AVAILABLE);
        try {
            JUMPManager.getInstance().getConnection().sendPacket(packet);
        } catch (Exception e) {
            YYIMLogger.d(TAG, "joinChatGroups", e);
            throw e;
        }

    }

    /**
     * Returns null for a null or empty id, on any request failure, or for a null reply. Otherwise
     * the group carries the caller's id unchanged and the server's room name.
     */
    @Override
    public YYChatGroup getChatGroupInfo(String chatgroupId) {
        YYChatGroup chatGroup = null;
        if (TextUtils.isEmpty(chatgroupId)) {
            return null;
        }
        // 构建查询讨论组信息包
        MUCInfoRequestPacket mucInfoRequestPacket = new MUCInfoRequestPacket(JUMPHelper.processChatGroupId
                (chatgroupId));
        try {
            MUCInfoResultPacket mucInfoResultPacket = JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(mucInfoRequestPacket).nextResultOrThrow();
            if (mucInfoResultPacket != null) {
                chatGroup = new YYChatGroup(chatgroupId, mucInfoResultPacket.getRoomname());
            }
        } catch (Exception e) {
            YYIMLogger.d(TAG, e.getMessage());
        }
        return chatGroup;
    }
}
