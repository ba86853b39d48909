package com.galnovex.sns.im.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChat;

import java.util.List;

/**
 * One table of the local database, reached through YYIMDBHandler by the authority of its uri.
 * A table uri is content://authority/table; a row uri appends the row id and limits every
 * operation to that row.
 */
public abstract class YYIMDBTable {

	private final String tableName;

	protected YYIMDBTable(String tableName) {
		this.tableName = tableName;
	}

	protected SQLiteDatabase getDatabase() {
		// Resolves the helper from YYIMChat's context on each call, so YYIMChat must hold its
		// context first.
		return BaseSqLiteOpenHelper.getInstance(YYIMChat.getInstance().getAppContext()).getWritableDatabase();
	}

	/**
	 * The FROM part of a query on the uri; a table may serve other sources under its authority.
	 */
	protected String getTables(Uri uri) {
		return tableName;
	}

	/**
	 * @return the row uri of the new row, or null when the insert failed (e.g. a unique key
	 *         is taken)
	 */
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts always go to the base table, never to a join source from getTables.
		long rowId = getDatabase().insert(tableName, null, values);
		// SQLiteDatabase.insert returns -1 on failure.
		return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
	}

	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String rowId = getRowId(uri);
		return getDatabase().update(tableName, values, rowSelection(rowId, selection), rowArgs(rowId, selectionArgs));
	}

	/**
	 * The selection is put in parentheses, so callers may close it early and add a group by.
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		// Reads use getTables, so a join source answers queries while update and delete still
		// touch the plain table.
		builder.setTables(getTables(uri));
		String rowId = getRowId(uri);
		return builder.query(getDatabase(), projection, rowSelection(rowId, selection), rowArgs(rowId, selectionArgs),
				null, null, sortOrder);
	}

	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String rowId = getRowId(uri);
		return getDatabase().delete(tableName, rowSelection(rowId, selection), rowArgs(rowId, selectionArgs));
	}

	/**
	 * @return the id of a row uri, null for a table uri
	 */
	private static String getRowId(Uri uri) {
		List<String> segments = uri.getPathSegments();
		return segments.size() > 1 ? segments.get(1) : null;
	}

	private static String rowSelection(String rowId, String selection) {
		if (rowId == null) {
			return selection;
		}
		// The row id comes first so its ? matches args[0]. Example: _id=? and (status=?) with args
		// {5, 2}.
		return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? and (" + selection + ")";
	}

	private static String[] rowArgs(String rowId, String[] selectionArgs) {
		if (rowId == null) {
			return selectionArgs;
		}
		// Prepends the row id to the caller's args. Null or empty args give just {rowId}.
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		args[0] = rowId;
		if (count > 0) {
			System.arraycopy(selectionArgs, 0, args, 1, count);
		}
		return args;
	}
}
