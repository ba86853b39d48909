/*
 * Binds the users table to its content uri and the full column list of user profile fields for
 * projections.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 用户表 users
 */
public class UserDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.user/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_USERS);

	public static final String[] ALL_COLUMNS = {"_id", "jid", "fn", "org_name", "org_unit", "desc", "title", "gender", "address",
			"job_num", "email", "date", "org_id", "phone", "telphone", "avatar"};

	public UserDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_USERS);
	}
}
