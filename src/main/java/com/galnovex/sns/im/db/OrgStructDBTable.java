/*
 * Binds the structs table to its content uri; it defines no column list, so callers pass their own
 * projection.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

/**
 * 组织结构表 structs (columns: YYOrgStruct)
 */
public class OrgStructDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.Struct/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_STRUCTS);

	public OrgStructDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_STRUCTS);
	}
}
