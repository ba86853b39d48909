/*
 * Static helpers that read and write the local roster table, and read recent chats from the
 * message table, through YYIMDBHandler. Every query is scoped to the logged-in user by matching
 * user_jid (or self_id) against the full form of the session user id, so rows of other local
 * accounts are not touched. Write methods end by calling YYIMDBNotifier.notifyRoster so observers
 * reload. Readers turn each cursor row into an entity and close the cursor before returning.
 */
package com.galnovex.sns.im.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 花名册DB操作类
 * 
 *
 *
 */
public class YYIMRosterDBUtil {

	/**
	 * 更新花名册数据
	 * 
	 * @param rosters 花名册数据集合
	 */
	public static void bulkUpdateRosters(List<YYRoster> rosters) {
		// Upserts each roster: an existing row for this contact and user is updated, otherwise the
		// full values are inserted. For updates, the four per-platform state columns are stripped
		// so the locally kept online state is not overwritten. Observers are notified once after
		// the whole list, even when it is empty.
		Cursor cursor = null;
		for (YYRoster roster : rosters) {
			// 检测是否存在
			cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI,
					RosterDBTable.ALL_COLUMNS,
					"jid=? and user_jid=?",
					new String[]{JUMPHelper.getFullId(roster.getRosterId()),
									JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())},
					null);

			if (cursor.moveToFirst()) {
				// 如果存在，则更新数据，但不覆盖在线状态
				ContentValues contentValues = roster.toContentValues();
				contentValues.remove("android_state");
				contentValues.remove("ios_state");
				contentValues.remove("web_state");
				contentValues.remove("desk_state");
				// 进行更新操作
				YYIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, contentValues,
						"jid=? and user_jid=?",
						new String[]{JUMPHelper.getFullId(roster.getRosterId()),
										JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
			} else {
				YYIMDBHandler.getInstance().insert(RosterDBTable.CONTENT_URI, roster.toContentValues());
			}
			// Closed inside the loop because each roster opens a new cursor.
			cursor.close();
		}

		//notify
		YYIMDBNotifier.getInstance().notifyRoster();
	}

	/**
	 * 查询包括添加还有被删除的联系人
	 * 
	 * @return
	 */
	static List<YYRoster> queryRostersContainAsk() {
		// Returns rows with subscription SUBSCRIPTION_BOTH or type TYPE_ASK, sorted by alias; an
		// empty session user id yields an empty list without touching the database.
		List<YYRoster> roster = new ArrayList<YYRoster>();
		if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
			return roster;
		}
		// 查询到的结果集
		List<YYRoster> list = new ArrayList<YYRoster>();
		Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI,
				RosterDBTable.ALL_COLUMNS,
				"user_jid=? and (subscription =? or type = ?)",
				new String[]{
								JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()),
								String.valueOf(YYRoster.SUBSCRIPTION_BOTH),
								String.valueOf(YYRoster.TYPE_ASK)},
				"alias");

		while (cursor.moveToNext()) {
			YYRoster rs = new YYRoster(cursor);
			list.add(rs);
		}
		cursor.close();
		return list;
	}

	/**
	 * 更新花名册，除了状态字段更新
	 *
	 * @param rosters
	 */
	static void updateRosterWithOutSate(List<YYRoster> rosters) {
		// Updates only, so a contact with no existing row is not inserted, unlike in
		// bulkUpdateRosters. The state columns are kept, and observers are notified after each
		// roster instead of once.
		for (YYRoster roster : rosters) {
			// 更新数据，但不覆盖在线状态
			ContentValues contentValues = roster.toContentValues();
			contentValues.remove("android_state");
			contentValues.remove("ios_state");
			contentValues.remove("web_state");
			contentValues.remove("desk_state");
			// 进行更新操作
			YYIMDBHandler.getInstance().update(RosterDBTable.CONTENT_URI, contentValues,
					"jid=? and user_jid=?",
					new String[]{JUMPHelper.getFullId(roster.getRosterId()),
									JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
			//notify
			YYIMDBNotifier.getInstance().notifyRoster();
		}
	}

	/**
	 * 根据给定的花名册数据集合，删除花名册
	 * 
	 * @param userIds 删除的花名册列表
	 */
	public static void deleteRosters(List<String> userIds) {
		// Observers are notified once, after all deletions; an empty list still triggers the
		// notification.
		for (String userId : userIds) {
			// Only the current user's row is deleted; other local users keep theirs.
			YYIMDBHandler.getInstance().delete(RosterDBTable.CONTENT_URI,
					"jid=? and user_jid=?", new String[]{JUMPHelper.getFullId(userId),
							JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())});
		}
		//notify
		YYIMDBNotifier.getInstance().notifyRoster();
	}


	/**
	 * 获取最近的聊天联系人，根据chat数据库选择消息
	 * 
	 * @return 最近的聊天联系人数据结果集
	 */
	static List<YYRecentChat> queryRecentRosters() {
		// Picks the newest message per conversation: the subquery keeps max(_id) for each
		// group_chat_id among this user's chat-type rows, so if one conversation holds rows 5 and
		// 9 only row 9 is returned. Conversations whose id contains the user's own jid or
		// ANONYMOUS are excluded, and results are sorted newest date first.
		List<YYRecentChat> recentChats = new ArrayList<YYRecentChat>();
		if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
			return recentChats;
		}
		String user_jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		// 查询语句
		String WHERE_CLAUSE = MessageDBTable.tableColumn("_id") + " in (select max(_id) from chats where "
				+ "self_id=? and chat_type=? and "
				+ "group_chat_id not like ? and group_chat_id not like \"%ANONYMOUS%\" group by "
				+ "group_chat_id having count(*)>0)";
		// 查询到的结果集
		Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI,
				MessageDBTable.ALL_COLUMNS, WHERE_CLAUSE,
				new String[]{user_jid, "chat", "%" + user_jid + "%"},
				"date DESC");
		while (cursor.moveToNext()) {
			YYRecentChat recentRoster = new YYRecentChat(cursor);
			recentChats.add(recentRoster);
		}
		cursor.close();
		return recentChats;
	}

	/**
	 * 根据给定的搜索关键字，进行查询
	 * 
	 * @param searchKey 要搜索的关键字
	 * @return
	 */
	static List<YYRoster> queryRostersByKey(String searchKey) {
		// An empty key returns the whole roster from the current roster provider, which may be a
		// custom one registered in YYIMProviderHandler rather than this table.
		if (TextUtils.isEmpty(searchKey)) {
			return YYIMProviderHandler.getInstance().getRosterProvider().queryRosterItems();
		}
		// 拿到当前登录用户的JID
		String currUserId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		// 查询语句
		String WHERE_CLAUSE = "user_jid=? and (alias like ? or jid like ?)";
		// Example: the key li becomes %li% and matches any alias or jid containing li.
		String likeKey = "%" + searchKey + "%";
		// 查询到的结果集
		Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI,
				RosterDBTable.ALL_COLUMNS, WHERE_CLAUSE,
				new String[]{currUserId, likeKey, likeKey},
				"alias");
		// 声明一个rosters
		List<YYRoster> rosters = new ArrayList<YYRoster>();
		while (cursor.moveToNext()) {
			YYRoster roster = new YYRoster(cursor);
			rosters.add(roster);
		}
		cursor.close();
		return rosters;
	}


	/**
	 * 查询好友邀请
	 *
	 * 
	 * @return
	 */
	static List<YYRoster> queryRosterInvites() {
		// Invites are the current user's rows with SUBSCRIPTION_NONE and TYPE_RECV, sorted by
		// alias; an empty session user id returns an empty list.
		List<YYRoster> rosters = new ArrayList<YYRoster>();
		if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
			return rosters;
		}
		// 查询到的结果集
		Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI,
				RosterDBTable.ALL_COLUMNS,
				"user_jid=? and subscription =? and type = ?",
				new String[]{
								JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()),
								String.valueOf(YYRoster.SUBSCRIPTION_NONE),
								String.valueOf(YYRoster.TYPE_RECV)},
				"alias");

		while (cursor.moveToNext()) {
			YYRoster rs = new YYRoster(cursor);
			rosters.add(rs);
		}
		cursor.close();
		return rosters;
	}

	static int queryRosterInviteCount() {
		// Uses the same filter as queryRosterInvites but without the empty-user check; getCount
		// gives the total number of rows, and moveToNext only guards the zero-row case, where
		// count stays 0.
		int count = 0;
		String userId = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
		// 查询到的结果集
		Cursor cursor = YYIMDBHandler.getInstance().query(RosterDBTable.CONTENT_URI,
				RosterDBTable.ALL_COLUMNS,
				"user_jid=? and subscription =? and type = ?",
				new String[]{
						userId,
						String.valueOf(YYRoster.SUBSCRIPTION_NONE),
						String.valueOf(YYRoster.TYPE_RECV)},
				"alias");
		if(cursor.moveToNext()) {
			count = cursor.getCount();
		}
		cursor.close();
		return count;
	}
}
