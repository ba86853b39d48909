package com.galnovex.sns.im.db;

import android.content.ContentUris;
import android.net.Uri;

/**
 * 消息表 chats
 */
public class MessageDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.Chats/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_CHATS);

	/**
	 * Recent chats: the latest row of each conversation (source "tm" holds its group_chat_id),
	 * left joined with the chat settings (chat_extra, chat_group_extra) of its owner. The table
	 * chats keeps its own name, so correlated subqueries of the projection can name it.
	 */
	public static final Uri CONTENT_URI_JOIN_EXTRA = Uri.parse("content://com.galnovex.sns.im.provider.Chats/chats_join_extra");

	/**
	 * The latest row is the greatest _id per owner and conversation, so recency follows insert
	 * order, not date. The left joins match settings by chat and owner, and a conversation without
	 * a settings row gets nulls there.
	 */
	private static final String JOIN_EXTRA_TABLES = "chats"
			+ " join (select max(_id) _id, group_chat_id from chats group by self_id, group_chat_id) tm"
			+ " on chats._id=tm._id"
			+ " left join chat_extra on chat_extra.chat_id=chats.group_chat_id and chat_extra.user_id=chats.self_id"
			+ " left join chat_group_extra on chat_group_extra.chat_id=chats.group_chat_id and chat_group_extra.user_id=chats.self_id";

	public static final String[] ALL_COLUMNS = {"_id", "pid", "self_id", "group_chat_id", "opposite_id", "direction",
			"message", "status", "res_status", "specific_status", "type", "res_local", "res_thumb_local",
			"res_original_local", "chat_type", "res", "UUID", "ISAT", "date"};

	public MessageDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_CHATS);
	}

	/**
	 * @return the uri of the message row with this _id
	 */
	public static Uri getContentURI(int id) {
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	/**
	 * @return the column qualified with the table name, e.g. chats.date
	 */
	public static String tableColumn(String column) {
		return BaseSqLiteOpenHelper.TABLE_NAME_CHATS + "." + column;
	}

	@Override
	protected String getTables(Uri uri) {
		// Only the exact join uri is redirected. Update and delete always use the plain table
		// name.
		return CONTENT_URI_JOIN_EXTRA.equals(uri) ? JOIN_EXTRA_TABLES : super.getTables(uri);
	}
}
