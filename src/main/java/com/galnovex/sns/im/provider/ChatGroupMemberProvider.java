/*
 * Keeps the local table of chat group members in step with the server over the JUMP connection.
 * getGroupMembers fetches the member list and reconciles the table with it, addGroupMember and
 * deleteGroupMember send invite and kick requests, and the query methods read rows filtered by
 * group and logged-in user. Each server call sends a packet and blocks in nextResultOrThrow until
 * the reply. Exceptions are caught and logged: the method returns null or false, or, in
 * deleteGroupMember, that group is skipped. Ids pass through JUMPHelper, as bare ids for
 * comparison and as full ids for the query arguments.
 */
package com.galnovex.sns.im.provider;

import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.YMDbUtil;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.MUCMemberItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.MUCMemberItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCInviterPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCKickOutMemberPacket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jump.util.StringUtils;

/**
 * 聊天组成员数据服务提供类</br>
 *
 * @see com.galnovex.sns.im.provider.IChatGroupMemberProvider
 * @see com.galnovex.sns.im.entity.YYChatGroupMember
 */
public class ChatGroupMemberProvider extends IChatGroupMemberProvider {

    /**
     * TAG
     */
    private final static String TAG = "ChatGroupMemberProvider";

    /**
     * Loads the member list of a group from the server into the local database: listed members
     * are inserted or updated, local members the server no longer lists are removed. Returns null
     * on any failure.
     */
    @Override
    public List<YYChatGroupMember> getGroupMembers(String groupId) {
        List<YYChatGroupMember> members = null;
        try {
            MUCMemberItemsRequestPacket requestPacket = new MUCMemberItemsRequestPacket(
                    JUMPHelper.processChatGroupId(groupId));
            MUCMemberItemsResultPacket resultPacket = JUMPManager.getInstance().getConnection()
                    .createPacketCollectorAndSend(requestPacket).nextResultOrThrow();
            String chatGroupId = JUMPHelper.getBareId(groupId);
            members = new ArrayList<YYChatGroupMember>();
            // Starts from every member id stored locally and strikes off each one the server
            // lists; the ones left are deleted. For example, local [a, b, c] and server [a, c, d]
            // give d inserted, a and c updated, and b deleted.
            List<String> deleteIds = queryGroupMemberIds(chatGroupId);
            if (resultPacket.getItems() != null) {
                for (MucMemberItem item : resultPacket.getItems()) {
                    YYChatGroupMember member = new YYChatGroupMember(item, chatGroupId);
                    YYIMChatDBUtil.insertOrUpdateMember(member, false);
                    members.add(member);
                    // The id is compared in bare form because queryGroupMemberIds stores bare ids;
                    // List.remove drops only the first match.
                    deleteIds.remove(JUMPHelper.getBareId(member.getMemberId()));
                }
            }
            for (String memberId : deleteIds) {
                YYIMChatDBUtil.deleteMember(memberId, chatGroupId, false);
            }
            // Listeners are notified once, after all inserts and deletions.
            YYIMDBNotifier.getInstance().notifyMember();
        } catch (Exception e) {
            YYIMLogger.d(TAG, "load chatgroup members faild!", e);
            // The partly built list is discarded, but rows already written before the exception
            // stay in the table.
            members = null;
        }
        return members;
    }

    /**
     * The invitation text, the interface's {@code to}, goes to the group {@code groupId} as its
     * reason. Returns true once the server answered the invitation.
     */
    @Override
    public boolean addGroupMember(List<String> friends, String reason, String groupId) {
        try {
            List<String> invitees = new ArrayList<String>();
            for (String userId : friends) {
                invitees.add(JUMPHelper.getFullId(userId));
            }
            MUCInviterPacket packet = new MUCInviterPacket();
            // The invitation is addressed to the group's processed id, and the sender is the
            // logged-in user's full id.
            packet.setTo(JUMPHelper.processChatGroupId(groupId));
            packet.setFrom(JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
            packet.setInvitees(invitees);
            packet.setReason(reason);
            // The reply is not inspected; reaching the return means the server answered without an
            // error.
            JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
            return true;
        } catch (Exception e) {
            YYIMLogger.d(TAG, "invite chatgroup members faild!", e);
        }
        return false;
    }

    /**
     * Each member is addressed as in a group message, "groupJid/memberId"; one kick request is
     * sent per group and, once the server answered, its members are removed locally.
     */
    @Override
    public void deleteGroupMember(String members) {
        // A null or empty string sends nothing.
        if (TextUtils.isEmpty(members)) {
            return;
        }
        // LinkedHashMap keeps groups in the order they first appear, so kick requests go out in
        // input order.
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        // Entries are "groupJid/memberId", separated by commas; "g1@m/u1, g1@m/u2, g2@m/u3" gives
        // {g1@m: [u1, u2], g2@m: [u3]}. An entry without a resource part is skipped.
        for (String member : members.split(",")) {
            String groupJid = StringUtils.parseBareAddress(member.trim());
            String memberId = StringUtils.parseResource(member.trim());
            if (TextUtils.isEmpty(memberId)) {
                continue;
            }
            if (!groups.containsKey(groupJid)) {
                groups.put(groupJid, new ArrayList<String>());
            }
            groups.get(groupJid).add(memberId);
        }
        for (Map.Entry<String, List<String>> entry : groups.entrySet()) {
            String chatGroupId = JUMPHelper.getBareId(entry.getKey());
            List<String> jids = new ArrayList<String>();
            for (String memberId : entry.getValue()) {
                jids.add(JUMPHelper.getFullId(memberId));
            }
            MUCKickOutMemberPacket packet = new MUCKickOutMemberPacket();
            packet.setTo(JUMPHelper.processChatGroupId(chatGroupId));
            packet.setFrom(JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()));
            packet.setMembers(jids);
            // Each group has its own try, so one failed request does not stop the other groups,
            // and local rows are deleted only after the server answered.
            try {
                JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(packet).nextResultOrThrow();
                for (String memberId : entry.getValue()) {
                    YYIMChatDBUtil.deleteMember(memberId, chatGroupId, true);
                }
            } catch (Exception e) {
                YYIMLogger.d(TAG, "delete chatgroup members faild!", e);
            }
        }
    }

    /**
     * Members of the group stored for the logged-in user, in the order they were stored.
     */
    @Override
    public List<YYChatGroupMember> queryGroupMembers(String chatGroupId) {
        // Rows are sorted by _id, which gives insertion order; the group and user ids are passed
        // in full form.
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupMemberDBTable.CONTENT_URI,
                ChatGroupMemberDBTable.ALL_COLUMNS, "chat_group_id=? and user_id=?",
                new String[]{JUMPHelper.getFullId(chatGroupId),
                        JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())}, "_id");
        List<YYChatGroupMember> members = new ArrayList<YYChatGroupMember>();
        while (cursor.moveToNext()) {
            members.add(new YYChatGroupMember(cursor));
        }
        cursor.close();
        return members;
    }

    /**
     * 查询本地群成员id（bare id）
     */
    private List<String> queryGroupMemberIds(String chatGroupId) {
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupMemberDBTable.CONTENT_URI,
                ChatGroupMemberDBTable.ALL_COLUMNS, "chat_group_id=? and user_id=?",
                new String[]{JUMPHelper.getFullId(chatGroupId),
                        JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())}, "_id");
        List<String> ids = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // Ids are stored in bare form so getGroupMembers can match them against the server's
            // list.
            ids.add(JUMPHelper.getBareId(YMDbUtil.getString(cursor, YYChatGroupMember.MEMBER_ID)));
        }
        cursor.close();
        return ids;
    }
}
