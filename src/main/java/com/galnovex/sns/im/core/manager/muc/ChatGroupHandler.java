/*
 * Listens on the JUMP connection for group detail replies and turns each one into local database
 * changes. It dispatches on the reply's type to the create, invite, exit, modify, join and kick
 * handlers. Each handler upserts or deletes the group and its member rows through YYIMChatDBUtil.
 * Where the handler writes one, it stores a system message with content type 1001, the packet's
 * creation time as dateline and the operator's bare id. That message is built by
 * initChatGroupMemberAddedMessage with code 100 for join, 101 for exit, 102 for create and invite,
 * 103 for kick and 104 for modify. monitor must run while a connection exists, and cancelMonitor
 * removes the same listener instance.
 */
package com.galnovex.sns.im.core.manager.muc;

import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.manager.PacketHandler;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.JumpPacket;
import com.galnovex.uap.sns.protocol.packet.muc.MUCDetailInfoResultPacket;

import org.jump.JUMPConnection;
import org.jump.JUMPException;
import org.jump.PacketListener;
import org.jump.filter.JumpReplyFilter;

/**
 * 群组消息处理
 */
public class ChatGroupHandler extends PacketHandler {

    /**
     * One final instance is shared by monitor and cancelMonitor, so removal targets exactly the
     * object that was registered.
     */
    private final ChatGroupMemberListener chatGroupMemberListener = new ChatGroupMemberListener();

    @Override
    public void monitor() {
        // getConnect throws a RuntimeException if the connection is gone, so monitor fails rather
        // than silently registering nothing.
        addChatGroupMemberListener(getConnect());
    }

    private void addChatGroupMemberListener(JUMPConnection connection) {
        if(chatGroupMemberListener != null) {
            // Drops any earlier registration of this same instance before adding it again with the
            // filter.
            connection.removePacketListener(chatGroupMemberListener);
        }
        JumpReplyFilter filter = new JumpReplyFilter(
                MUCDetailInfoResultPacket.class);
        connection.addPacketListener(chatGroupMemberListener, filter);
    }

    private class ChatGroupMemberListener implements PacketListener {
        @Override
        public void processPacket(JumpPacket packet) throws JUMPException.NotConnectedException {
            // The filter already limits delivery to this class, but the instanceof check still
            // guards the cast.
            if (packet instanceof MUCDetailInfoResultPacket) {
                MUCDetailInfoResultPacket infoResultPacket = (MUCDetailInfoResultPacket) packet;
                switch (infoResultPacket.getType()) {
                    case create:
                        processCreateResultPacket(infoResultPacket);
                        break;
                    case invite:
                        processInviteResultPacket(infoResultPacket);
                        break;
                    case exit:
                        processExitResultPacket(infoResultPacket);
                        break;
                    case modify:
                        processModifyResultPacket(infoResultPacket);
                        break;
                    case join:
                        processJoinResultPacket(infoResultPacket);
                        break;
                    case kickmember://踢人
                        processKickMemberResultPacket(infoResultPacket);
                        break;
                    // Any other reply type is ignored and causes no database change.
                    default:
                        break;
                }
            }
        }
    }


    private void processCreateResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
        // The group row is written before its members, so member rows always follow an upserted
        // group.
        YYIMChatDBUtil.insertorUpdateChatGroup(
                new YYChatGroup(infoResultPacket), true);
        // A create reply with no member list only stores the group: it adds no message and sends
        // no member notification.
        if (infoResultPacket.getMembers() != null && infoResultPacket.getMembers().size() > 0) {
            // The operator's bare id is compared with each member and left out of the joined list.
            String oppid = JUMPHelper.getBareId(infoResultPacket.getOperator());
            String operHand = "";
            for (MucMemberItem roomMember : infoResultPacket.getMembers()) {
                YYIMChatDBUtil.insertOrUpdateMember(
                        new YYChatGroupMember(roomMember, JUMPHelper.getBareId(infoResultPacket.getFrom())), false);
                String oppHand = JUMPHelper.getBareId(roomMember.getJid());
                // With operator "a" and members "a", "b" and "c", the list becomes "b,c".
                if (!oppid.equals(oppHand)) {
                    if (TextUtils.isEmpty(operHand)) {
                        operHand += oppHand;
                    } else {
                        operHand += "," + oppHand;
                    }
                }
            }
            // If the operator is the only member, the list stays empty and no message is written.
            if (!TextUtils.isEmpty(operHand)) {
                // 群成员变更提示消息
                YYMessage message = new YYMessage();
                YYMessageContent content = new YYMessageContent("", 1001);
                content.setDateline(infoResultPacket.getCreationdate().getTime());
                content.setOppId(oppid);
                content.setOperHand(operHand);
                message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content),
                        JUMPHelper.getBareId(infoResultPacket.getFrom()), oppid, 102,
                        infoResultPacket.getCreationdate().getTime());
                YYIMChatDBUtil.addMessageToDB(message);
            }
            // Observers are notified once, after all member rows have been written.
            YYIMDBNotifier.getInstance().notifyMember();
        }
    }

    private void processInviteResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
        YYIMChatDBUtil.insertorUpdateChatGroup(
                new YYChatGroup(infoResultPacket), true);
        // For an invite, the member rows come from getMembers, while the message below is built
        // separately from getOperhand.
        if (infoResultPacket.getMembers() != null && infoResultPacket.getMembers().size() > 0) {
            for (MucMemberItem roomMember : infoResultPacket.getMembers()) {
                YYIMChatDBUtil.insertOrUpdateMember(
                        new YYChatGroupMember(roomMember,  JUMPHelper.getBareId(infoResultPacket.getFrom())), false);
            }
            YYIMDBNotifier.getInstance().notifyMember();
        }
        if (infoResultPacket.getOperhand() != null && infoResultPacket.getOperhand().size() > 0) {
            String operhand = "";
            // Operhand ids "b" and "c" are joined as "b,c". Each id is reduced to its bare form
            // before joining.
            for (String memberId : infoResultPacket.getOperhand()) {
                if (TextUtils.isEmpty(operhand)) {
                    operhand += JUMPHelper.getBareId(memberId);
                } else {
                    operhand += "," + JUMPHelper.getBareId(memberId);
                }
            }
            YYMessage message = new YYMessage();
            YYMessageContent content = new YYMessageContent("", 1001);
            String oppId = JUMPHelper.getBareId(infoResultPacket.getOperator());
            content.setDateline(infoResultPacket.getCreationdate().getTime());
            content.setOppId(oppId);
            content.setOperHand(operhand);
            message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content),
                    JUMPHelper.getBareId(infoResultPacket.getFrom()), oppId, 102,
                    infoResultPacket.getCreationdate().getTime());
            // The invite message uses code 102, the same code as create, with the operator as
            // sender.
            YYIMChatDBUtil.addMessageToDB(message);
        }
    }

    private void processExitResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
        String chatGroupId = JUMPHelper.getBareId(infoResultPacket.getFrom());
        String memberId = JUMPHelper.getBareId(infoResultPacket.getOperator());
        // The comparison with the session user ignores case.
        if (memberId.equalsIgnoreCase(YYIMSessionManager.getInstance().getUserId())) {
            //如果是自己退群，则删除群
            YYIMChatDBUtil.deleteChatGroup(chatGroupId, true);
            // When the session user exits, no message is written, because the chat itself is
            // deleted.
            YYIMChatDBUtil.deleteMembersById(chatGroupId, true);
            // 删除本地会话
            YYIMChatDBUtil.deleteChat(chatGroupId);
        } else {
            // When someone else exits, only that member's row is removed, and the message records
            // the exiting operator with code 101.
            YYIMChatDBUtil.deleteMember(memberId, chatGroupId, true);
            YYMessage message = new YYMessage();
            YYMessageContent content = new YYMessageContent("", 1001);
            content.setDateline(infoResultPacket.getCreationdate().getTime());
            content.setOppId(JUMPHelper.getBareId(infoResultPacket.getOperator()));
            message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content), chatGroupId, memberId, 101,
                    infoResultPacket.getCreationdate().getTime());
            YYIMChatDBUtil.addMessageToDB(message);
        }
    }

    private void processModifyResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
        YYIMChatDBUtil.insertorUpdateChatGroup(
                new YYChatGroup(infoResultPacket), true);
        String chatGroupId = JUMPHelper.getBareId(infoResultPacket.getFrom());
        String memberId = JUMPHelper.getBareId(infoResultPacket.getOperator());
        YYMessage message = new YYMessage();
        YYMessageContent content = new YYMessageContent("", 1001);
        content.setDateline(infoResultPacket.getCreationdate().getTime());
        content.setOppId(JUMPHelper.getBareId(infoResultPacket.getOperator()));
        // The group's natural-language name from the reply becomes the message's oppContent, so
        // the modify record carries the current name.
        content.setOppContent(infoResultPacket.getNaturalLanguageName());
        message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content), chatGroupId, memberId, 104,
                infoResultPacket.getCreationdate().getTime());
        YYIMChatDBUtil.addMessageToDB(message);
    }

    private void processJoinResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
        YYIMChatDBUtil.insertorUpdateChatGroup(
                new YYChatGroup(infoResultPacket), true);
        // A join reply with no member list still upserts the group, but it adds no message and
        // sends no notification.
        if (infoResultPacket.getMembers() != null && infoResultPacket.getMembers().size() > 0) {
            for (MucMemberItem roomMember : infoResultPacket.getMembers()) {
                YYIMChatDBUtil.insertOrUpdateMember(
                        new YYChatGroupMember(roomMember, JUMPHelper.getBareId(infoResultPacket.getFrom())), false);
            }
            YYIMDBNotifier.getInstance().notifyMember();
            YYMessage message = new YYMessage();
            YYMessageContent content = new YYMessageContent("", 1001);
            content.setDateline(infoResultPacket.getCreationdate().getTime());
            content.setOppId(JUMPHelper.getBareId(infoResultPacket.getOperator()));
            message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content),
                    JUMPHelper.getBareId(infoResultPacket.getFrom()),
                    JUMPHelper.getBareId(infoResultPacket.getOperator()), 100,
                    infoResultPacket.getCreationdate().getTime());
            YYIMChatDBUtil.addMessageToDB(message);
        }

    }

    /**
     * 有人被踢处理消息
     *
     * @param infoResultPacket
     */
    private void processKickMemberResultPacket(MUCDetailInfoResultPacket infoResultPacket) {
        String chatGroupId = JUMPHelper.getBareId(infoResultPacket.getFrom());
        if (infoResultPacket.getOperhand() != null && infoResultPacket.getOperhand().size() > 0) {
            String operHand = "";
            for (String memberId : infoResultPacket.getOperhand()) {
                // Each id goes to deleteMember as received, while the joined list holds its bare
                // form.
                YYIMChatDBUtil.deleteMember(memberId, chatGroupId, true);
                if (TextUtils.isEmpty(operHand)) {
                    operHand += JUMPHelper.getBareId(memberId);
                } else {
                    operHand += "," + JUMPHelper.getBareId(memberId);
                }
            }
            if (!TextUtils.isEmpty(operHand)) {
                YYMessage message = new YYMessage();
                YYMessageContent content = new YYMessageContent("", 1001);
                String oppId = JUMPHelper.getBareId(infoResultPacket.getOperator());
                content.setDateline(infoResultPacket.getCreationdate().getTime());
                content.setOppId(oppId);
                content.setOperHand(operHand);
                // The kick message is attributed to the operator, with code 103, and lists every
                // removed member.
                message.initChatGroupMemberAddedMessage(YYMessageContent.parseContent(content), chatGroupId, oppId, 103,
                        infoResultPacket.getCreationdate().getTime());
                YYIMChatDBUtil.addMessageToDB(message);
            }
        }
    }

    @Override
    public void cancelMonitor() {
        // Removal also goes through getConnect, so cancelling after the connection is gone throws
        // instead of returning quietly.
        getConnect().removePacketListener(chatGroupMemberListener);
    }
}
