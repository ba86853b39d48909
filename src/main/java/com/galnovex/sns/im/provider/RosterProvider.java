/*
 * Implements friend-list handling over the server connection and a local roster table, whose rows
 * pair the session user's full id (user_jid) with a friend's full id (jid). getRosterItems syncs
 * the table: it fetches all server roster items, keeps accepted or pending ones, bulk-updates them
 * locally and deletes local rows missing from that set, with queryAllRosters supplying the local
 * side. Add, delete and rename send packets and report outcomes as integer codes. Per-client
 * presence states are written straight into four state columns and announced through
 * YYIMDBNotifier.
 */
package com.galnovex.sns.im.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMDBHandler;
import com.galnovex.sns.im.core.YYIMDBNotifier;
import com.galnovex.sns.im.core.YYIMProviderHandler;
import com.galnovex.sns.im.core.YYIMRosterDBUtil;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.galnovex.uap.sns.protocol.packet.IQ.items.request.RosterItemsRequestPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.items.result.RosterItemsResultPacket;
import com.galnovex.uap.sns.protocol.packet.IQ.roster.RosterPacket;
import com.galnovex.uap.sns.protocol.packet.presence.PresencePacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jump.JUMPException;

/**
 * <p>Title: RosterProvider</p>
 * <p>Description: 好友服务提供类</p>
 */
public class RosterProvider extends IRosterProvider {

    /**
     * TAG
     */
    private final static String TAG = "RosterProvider";

    /**
     * Returns the kept server items. It returns null when the request fails with a JUMPException
     * before the list is built; other exception types are not caught here.
     */
    @Override
    public List<YYRoster> getRosterItems() {
        List<YYRoster> rosters = null;
        try {
            // 构造请求包
            RosterItemsRequestPacket rosterItemsRequestPacket = new RosterItemsRequestPacket();
            // 发送并获取结果
            RosterItemsResultPacket rosterItemsResultPacket = (RosterItemsResultPacket) JUMPManager.getInstance()
                    .getConnection().createPacketCollectorAndSend(rosterItemsRequestPacket).nextResultOrThrow();
            rosters = new ArrayList<YYRoster>();
            List<String> deleteJids = new ArrayList<String>();
            if (rosterItemsResultPacket.getItems() != null) {
                for (RosterItem rosterItem : rosterItemsResultPacket.getItems()) {
                    // An item is kept when its subscription string equals "both" or when ask or
                    // recv is 1. Any other item is neither returned nor stored, and its local row
                    // is deleted below.
                    if ((rosterItem.getSubscription() != null && rosterItem.getSubscription().equals(
                            String.valueOf
                                    (RosterItem.Subscription.both))) ||
                            rosterItem.getAsk() == 1 || rosterItem.getRecv() == 1) {
                        YYRoster roster = new YYRoster(rosterItem);
                        rosters.add(roster);
                    }

                }
            }
            // deleteJids starts as every local roster id and loses each kept server id. For
            // example, local [a, b, c] and kept [b, c, d] leave [a], so b, c and d are written and
            // a is deleted.
            List<YYRoster> localRosters = queryAllRosters();
            for (YYRoster roster : localRosters) {
                deleteJids.add(roster.getRosterId());
            }

            for (YYRoster roster : rosters) {
                deleteJids.remove(roster.getRosterId());
            }
            // Each write is skipped on empty input. An empty kept list therefore updates nothing
            // but still deletes every local roster row of the user.
            if (!rosters.isEmpty()) {
                YYIMRosterDBUtil.bulkUpdateRosters(rosters);
            }
            if (!deleteJids.isEmpty()) {
                YYIMRosterDBUtil.deleteRosters(deleteJids);
            }
        } catch (JUMPException e) {
            YYIMLogger.d(TAG, e);

        }

        return rosters;
    }

    /**
     * Sends a subscribe presence without waiting for a reply. Returns -1 once the packet is sent,
     * 4001 when not connected, and 5001 for any other failure.
     */
    @Override
    public int addRosterItem(String userId) {
        int resultCode = 5001;
        // 补全事务userID
        String _userId = JUMPHelper.processUserId(userId);
        PresencePacket presence = new PresencePacket(_userId, PresencePacket.Type.subscribe);
        try {
            JUMPManager.getInstance().getConnection().sendPacket(presence);
        } catch (JUMPException.NotConnectedException e) {
            YYIMLogger.d(TAG, "presence subscribe faild!", e);
            resultCode = 4001;
            return resultCode;
        } catch (Exception e) {
            YYIMLogger.d(TAG, "presence subscribe faild!", e);
            return resultCode;
        }
        resultCode = -1;
        return resultCode;
    }

    /**
     * Sends a remove item and waits for the reply, returning -1 on success, 2000 on no response,
     * 4001 when not connected and 0 for other errors. The local row is not deleted here.
     */
    @Override
    public int deleteRosterItem(String userId) {
        // 补全事务userID
        String _userId = JUMPHelper.processUserId(userId);
        YYRoster roster = YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItem(JUMPHelper
                .getBareId(_userId));
        // queryRosterItem returns an empty YYRoster rather than null when no row matches, so the
        // empty-id test is what detects a non-friend and returns 1007 without contacting the
        // server.
        if (roster==null||TextUtils.isEmpty(roster.getRosterId())) {
            return 1007;
        }
        int resultCode = 0;
        try {

            RosterPacket rosterPacket = new RosterPacket();
            RosterItem rosterItem= new RosterItem();
            rosterItem.setJid(_userId);
            rosterItem.setSubscription(String.valueOf(RosterItem.Subscription.remove));

            rosterPacket.setItem(rosterItem);
            JUMPManager.getInstance().getConnection().createPacketCollectorAndSend(rosterPacket)
                    .nextResultOrThrow();
        } catch (JUMPException.NoResponseException e) {

            YYIMLogger.d(e);
            resultCode = 2000;
            return resultCode;
        } catch (JUMPException.NotConnectedException e) {
            YYIMLogger.d(e);
            resultCode = 4001;
            return resultCode;
        } catch (Exception e) {
            YYIMLogger.d(e);

            return resultCode;
        }
        resultCode = -1;

        return resultCode;
    }

    @Override
    public YYRoster queryRosterItem(String userId) {
        String currentUserId = YYIMSessionManager.getInstance().getUserId();
        // Both ids are compared in full form; with no matching row the freshly created empty
        // YYRoster is returned.
        Cursor rosterCursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI,
                RosterDBTable.ALL_COLUMNS, "jid = ? and user_jid = ?",
                new String[]{JUMPHelper.getFullId(userId),JUMPHelper.getFullId(currentUserId)}, null);
        YYRoster roster = new YYRoster();
        if (rosterCursor.moveToNext()) {
            roster = new YYRoster(rosterCursor);
        }

        rosterCursor.close();

        return roster;

    }

    @Override
    public List<YYRoster> queryRosterItems() {
        List<YYRoster> rosters;

        String mUserId = YYIMSessionManager.getInstance().getUserId();
        if (TextUtils.isEmpty(mUserId)) {
            return new ArrayList<YYRoster>();
        }

        // Only friends whose subscription equals SUBSCRIPTION_BOTH are returned, sorted by alias;
        // with no session user the result is an empty list.
        Cursor rosterCursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI,
                RosterDBTable.ALL_COLUMNS, "user_jid=? and subscription =?",
                new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()),String.valueOf(YYRoster.SUBSCRIPTION_BOTH)}, "alias");

        rosters = new ArrayList<>();
        while (rosterCursor.moveToNext()) {
            YYRoster roster = new YYRoster(rosterCursor);
            rosters.add(roster);
        }
        rosterCursor.close();
        return rosters;
    }

    /**
     * 查询当前用户的所有本地好友
     *
     * @return 好友列表
     */
    private List<YYRoster> queryAllRosters() {
        List<YYRoster> rosters;

        String mUserId = YYIMSessionManager.getInstance().getUserId();
        if (TextUtils.isEmpty(mUserId)) {
            return new ArrayList<YYRoster>();
        }

        // Unlike queryRosterItems, no subscription filter applies here, so the sync also sees
        // pending rows and can delete them.
        Cursor rosterCursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI,
                RosterDBTable.ALL_COLUMNS, "user_jid=?" ,
                new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())}, "alias");

        rosters = new ArrayList<>();
        while (rosterCursor.moveToNext()) {
            YYRoster roster = new YYRoster(rosterCursor);
            rosters.add(roster);
        }
        rosterCursor.close();
        return rosters;
    }

    @Override
    public int updateRosterState(String userId, int clientType, int clientState) {
        int rows=-1;

        String mUserId = YYIMSessionManager.getInstance().getUserId();
        if (TextUtils.isEmpty(mUserId)) {
            return rows;
        }

        ContentValues values = new ContentValues();
        switch (clientType) {
            case 0:
                values.put("android_state", clientState);
                break;
            case 1:
                values.put("ios_state", clientState);
                break;
            case 2:
                values.put("web_state", clientState);
                break;
            case 3:
                values.put("desk_state", clientState);
                break;
            // Any other clientType leaves values empty, yet the update and notification below
            // still run.
            default:
                break;
        }
        rows=YYIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI,
                values, "user_jid = ? and jid = ?",
                new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()),JUMPHelper.getFullId
                        (userId)});
        // Listeners are notified whatever the row count, whereas BatchSetRosterStateToOffLine
        // notifies only when rows changed.
        YYIMDBNotifier.getInstance().notifyRoster();
        return rows;
    }

    @Override
    public int reNameRoster(String rosterName, String userId) {
        int statusCode = -1;
        YYRoster roster = YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItem(JUMPHelper
                .getBareId(userId));
        if (roster==null|| TextUtils.isEmpty(roster.getRosterId())) {
            return statusCode;
        }
        try {
            if (TextUtils.isEmpty(rosterName)) {
                return 10001;
            }
            // An unchanged name sends nothing and falls through to -1.
            if (!(rosterName.equals(roster.getName()))) {
                RosterPacket rosterPacket = new RosterPacket();
                RosterItem rosterItem = new RosterItem();
                List<String> groups = new ArrayList<String>();
                // Stored groups are a comma-separated string, for example "a,b" becomes [a, b].
                // The existing groups are sent back so the rename keeps them; none gives [].
                if (!TextUtils.isEmpty(roster.getGroups())) {
                    Collections.addAll(groups, roster.getGroups().split(","));
                }
                rosterItem.setGroups(groups);
                rosterItem.setJid(JUMPHelper.processUserId(roster.getId()));
                rosterItem.setName(rosterName);
                rosterPacket.setItem(rosterItem);
                JUMPManager.getInstance().getConnection()
                        .createPacketCollectorAndSend(rosterPacket)
                        .nextResultOrThrow();
            }

        } catch (JUMPException.NoResponseException e) {
            YYIMLogger.d(e);

            statusCode = 2000;
            return statusCode;
        } catch (JUMPException.NotConnectedException e) {
            YYIMLogger.d(e);
            statusCode = 4001;
            return statusCode;
        } catch (JUMPException e) {
            YYIMLogger.d(e);
            statusCode = 0;
            return statusCode;
        }
        statusCode = -1;
        return statusCode;
    }

    @Override
    public int BatchSetRosterStateToOffLine() {
        ContentValues values = new ContentValues();
        values.put("android_state", 0);
        values.put("web_state", 0);
        values.put("ios_state", 0);
        values.put("desk_state", 0);
        int result = YYIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, values, "user_jid = ? ",
                new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())
                });
        if (result > 0) {
            YYIMDBNotifier.getInstance().notifyRoster();
        }
        return result;
    }
}
