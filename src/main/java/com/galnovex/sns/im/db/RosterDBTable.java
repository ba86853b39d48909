/*
 * Binds rosters to its content uri and column list; each row has user_jid beside jid and one state
 * column each for android, ios, web and desk.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 花名册表 rosters
 */
public class RosterDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.Roster/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_ROSTERS);

	public static final String[] ALL_COLUMNS = {"_id", "user_jid", "jid", "alias", "android_state", "groups", "ios_state",
			"web_state", "desk_state", "subscription", "type", "photo"};

	public RosterDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_ROSTERS);
	}
}
