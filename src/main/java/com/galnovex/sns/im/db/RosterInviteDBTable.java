/*
 * Binds the rosterinvite table by name only, with no uri or columns.
 */
package com.galnovex.sns.im.db;

/**
 * 好友邀请表 rosterinvite
 */
public class RosterInviteDBTable extends YYIMDBTable {

	public RosterInviteDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_ROSTER_INVITE);
	}
}
