/*
 * Binds file_http, the upload records read and written by YYFileHttpEntity, to its content uri and
 * uppercase columns.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 文件上传记录表 file_http
 */
public class FileHttpDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.FileHttp/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_FILE_HTTP);

	public static final String[] ALL_COLUMNS = {"_id", "ID", "STATE", "MD5"};

	public FileHttpDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_FILE_HTTP);
	}
}
