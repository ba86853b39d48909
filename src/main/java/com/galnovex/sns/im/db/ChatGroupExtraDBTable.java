/*
 * Binds chat_group_extra, the group chat settings per user, to its content uri and columns: those
 * of chat_extra plus show_member_name.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 群聊会话设置表 chat_group_extra
 */
public class ChatGroupExtraDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.ChatGroupExtra/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_CHAT_GROUP_EXTRA);

	public static final String[] ALL_COLUMNS = {"_id", "user_id", "chat_id", "chat_top", "chat_disturb",
			"show_member_name"};

	public ChatGroupExtraDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_CHAT_GROUP_EXTRA);
	}

	/**
	 * @return the column qualified with the table name
	 */
	public static String tableColumn(String column) {
		// Needed in joins with chat_extra, whose columns have the same names.
		return BaseSqLiteOpenHelper.TABLE_NAME_CHAT_GROUP_EXTRA + "." + column;
	}
}
