/*
 * Binds the files table, whose rows YYFile reads and writes, to its content uri and the column
 * list matching YYFile's constants.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 聊天中收发的文件表 files
 */
public class FileDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.File/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_FILES);

	public static final String[] ALL_COLUMNS = {"_id", "file_name", "file_path", "file_size", "file_url", "jid", "opposite_jid",
			"direction", "file_extension", "date"};

	public FileDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_FILES);
	}
}
