/*
 * Binds the members table, whose rows name their group by chat_group_id, to its content uri and
 * column list.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 群成员表 members
 */
public class ChatGroupMemberDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.Member/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_MEMBERS);

	public static final String[] ALL_COLUMNS = {"_id", "id", "name", "photo", "user_id", "chat_group_id"};

	public ChatGroupMemberDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_MEMBERS);
	}
}
