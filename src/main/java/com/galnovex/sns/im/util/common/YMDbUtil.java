package com.galnovex.sns.im.util.common;

import android.database.Cursor;

/**
 * Reads a column of the current cursor row by name; a column missing from the projection reads
 * as null or 0, so one entity constructor serves several projections.
 */
public class YMDbUtil {

    public static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // getColumnIndex gives -1 for a column missing from the projection.
        return index < 0 ? null : cursor.getString(index);
    }

    public static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column and a stored 0 read the same.
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }
}
