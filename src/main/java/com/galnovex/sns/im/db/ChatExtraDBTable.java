/*
 * Binds the chat_extra table to its content uri and column list; rows are read and written through
 * YYIMDBTable.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 单聊会话设置表 chat_extra
 */
public class ChatExtraDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.ChatExtra/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA);

	public static final String[] ALL_COLUMNS = {"_id", "user_id", "chat_id", "chat_top", "chat_disturb"};

	public ChatExtraDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA);
	}

	/**
	 * @return the column qualified with the table name
	 */
	public static String tableColumn(String column) {
		// Both extra tables have chat_id, user_id, chat_top and chat_disturb, so a join needs this
		// prefix.
		return BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA + "." + column;
	}
}
