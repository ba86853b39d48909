/*
 * Binds the cloud_file table to its content uri; apart from _id its column names come from the
 * YYCloudFile constants, so the entity and this list stay in step.
 */
package com.galnovex.sns.im.db;

import android.net.Uri;

import com.galnovex.sns.im.entity.YYCloudFile;

/**
 * 云盘文件表 cloud_file
 */
public class CloudFileDBTable extends YYIMDBTable {

	public static final Uri CONTENT_URI = Uri.parse("content://com.galnovex.sns.im.provider.CloudFile/"
			+ BaseSqLiteOpenHelper.TABLE_NAME_CLOUND_FILE);

	public static final String[] ALL_COLUMNS = {"_id", YYCloudFile.ID, YYCloudFile.NAME, YYCloudFile.SIZE,
			YYCloudFile.CREATOR, YYCloudFile.DOWNLOADCOUNTS, YYCloudFile.CREATORDATE, YYCloudFile.PARENTDIRID,
			YYCloudFile.PARENT_OWNER, YYCloudFile.LOCAL_PATH, YYCloudFile.UUID, YYCloudFile.MODIFY_DATE, YYCloudFile.ISDIR};

	public CloudFileDBTable() {
		super(BaseSqLiteOpenHelper.TABLE_NAME_CLOUND_FILE);
	}

	/**
	 * @return the column qualified with the table name
	 */
	public static String tableColumn(String column) {
		// Gives cloud_file.column, for queries that must name the table.
		return BaseSqLiteOpenHelper.TABLE_NAME_CLOUND_FILE + "." + column;
	}
}
