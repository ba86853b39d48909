/*
 * Binds the pub_account table to its content uri and full column list; all access goes through
 * YYIMDBTable.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 公众号表 pub_account
 */
public class PubAccountDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.PubAccount/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_PUB_ACCOUNT);

	public static final String[] ALL_COLUMNS = {"_id", "user_id", "account_id", "TYPE", "name", "photo"};

	public PubAccountDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_PUB_ACCOUNT);
	}
}
