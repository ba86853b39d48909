/*
 * Binds the chatgroups table to its content uri and required columns; the group info projection is
 * that same array, so changing one changes both.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 群组表 chatgroups
 */
public class ChatGroupDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.chatgroup/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS);

	public static final String[] REQUIRED_COLUMNS = {"_id", "jid", "chat_group_id", "chat_group_name"};

	public static final String[] QUERY_CHATGOURP_INFO_PROJECTION = REQUIRED_COLUMNS;

	public ChatGroupDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_CHATGROUPS);
	}
}
