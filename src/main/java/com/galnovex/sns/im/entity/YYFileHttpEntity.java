/*
 * Holds the upload state of one message file and the file's MD5, moving them between a file_http
 * row and the code that tracks uploads by message uuid.
 */
package com.galnovex.sns.im.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.galnovex.sns.im.util.common.YMDbUtil;

/**
 * Upload record of a message file, keyed by the message uuid (table file_http); state 1 failed,
 * 2 uploading, 3 done.
 */
public class YYFileHttpEntity extends BaseEntity implements BaseColumns {

    private static final long serialVersionUID = -4520181949458146521L;

    /**
     * The uuid lives in a column named ID, not the _id row key; these names match
     * FileHttpDBTable's columns.
     */
    public static final String ID = "ID";
    public static final String STATE = "STATE";
    public static final String MD5 = "MD5";

    private String uuid;
    private int state;
    private String md5;

    public YYFileHttpEntity(String uuid, int state, String md5) {
        super();
        this.uuid = uuid;
        this.state = state;
        this.md5 = md5;
    }

    public YYFileHttpEntity(Cursor cursor) {
        super();
        this.uuid = YMDbUtil.getString(cursor, ID);
        this.state = YMDbUtil.getInt(cursor, STATE);
        this.md5 = YMDbUtil.getString(cursor, MD5);
    }

    /**
     * _id is left out, so each insert gets a new row id from the database.
     */
    public ContentValues toContentValues() {
        ContentValues value = new ContentValues();
        value.put(ID, uuid);
        value.put(STATE, state);
        value.put(MD5, md5);
        return value;
    }

    public String getUuid() {
        return uuid;
    }

    public int getState() {
        return state;
    }

    public String getMd5() {
        return md5;
    }
}
