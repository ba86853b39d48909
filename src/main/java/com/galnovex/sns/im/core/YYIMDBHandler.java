/*
 * Routes database operations to a table handler chosen by the Uri's authority. One instance is
 * built when the class loads, and its constructor fills a Hashtable that maps each authority
 * string to a YYIMDBTable. Insert, update, query and delete each look up that handler and pass
 * every argument and result through unchanged.
 */
package com.galnovex.sns.im.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.galnovex.sns.im.db.ChatExtraDBTable;
import com.galnovex.sns.im.db.ChatGroupDBTable;
import com.galnovex.sns.im.db.ChatGroupExtraDBTable;
import com.galnovex.sns.im.db.ChatGroupMemberDBTable;
import com.galnovex.sns.im.db.CloudFileDBTable;
import com.galnovex.sns.im.db.FileDBTable;
import com.galnovex.sns.im.db.FileHttpDBTable;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.db.OrgStructDBTable;
import com.galnovex.sns.im.db.PubAccountDBTable;
import com.galnovex.sns.im.db.RosterDBTable;
import com.galnovex.sns.im.db.RosterInviteDBTable;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.db.YYIMDBTable;

import java.util.Hashtable;

/**
 * IM数据表处理器
 * 
 *
 */
public class YYIMDBHandler {
    
    /**
     * Keys are compared exactly, so case matters, and the authorities ending in chatgroup and user
     * are lower case. Hashtable rejects null keys and null values.
     */
    private  Hashtable<String,YYIMDBTable> providers = new Hashtable<String,YYIMDBTable>();
    
    /**
     * Created eagerly, so getInstance only returns this reference.
     */
    private static YYIMDBHandler instance = new YYIMDBHandler();

    private YYIMDBHandler() {
        registerProviders();
    }

    public synchronized static YYIMDBHandler getInstance() {
        return instance;
    }
    
    /**
     * Registers thirteen authorities, each with its own new table object.
     */
    private void registerProviders(){
        addTable("com.galnovex.sns.im.provider.Chats", new MessageDBTable());
        addTable("com.galnovex.sns.im.provider.File", new FileDBTable());
        addTable("com.galnovex.sns.im.provider.Member", new ChatGroupMemberDBTable());
        addTable("com.galnovex.sns.im.provider.chatgroup", new ChatGroupDBTable());
        addTable("com.galnovex.sns.im.provider.Roster", new RosterDBTable());
        addTable("com.galnovex.sns.im.provider.user", new UserDBTable());
        addTable("com.galnovex.sns.im.provider.RosterInvite", new RosterInviteDBTable());
        addTable("com.galnovex.sns.im.provider.ChatExtra", new ChatExtraDBTable());
        addTable("com.galnovex.sns.im.provider.ChatGroupExtra", new ChatGroupExtraDBTable());
        addTable("com.galnovex.sns.im.provider.PubAccount", new PubAccountDBTable());
        addTable("com.galnovex.sns.im.provider.Struct", new OrgStructDBTable());
        addTable("com.galnovex.sns.im.provider.CloudFile", new CloudFileDBTable());
        addTable("com.galnovex.sns.im.provider.FileHttp", new FileHttpDBTable());
    }
    
    /**
     * Replaces any handler already stored under the same path, which changes the table that later
     * calls reach.
     */
    public void addTable(String path, YYIMDBTable tableProvider){
        providers.put(path, tableProvider);
    }
    
    /**
     * A Uri with authority com.galnovex.sns.im.provider.Roster reaches RosterDBTable. An
     * unregistered authority makes get return null, so this method and the three below throw
     * NullPointerException.
     */
    public Uri insert(Uri url, ContentValues initialValues){
       return providers.get(url.getAuthority()).insert(url, initialValues);
    }
    
    public int update(Uri uri, ContentValues values,String selection, String[] selectionArgs){
        return providers.get(uri.getAuthority()).update(uri, values, selection, selectionArgs);
    }
    
    public Cursor query(Uri uri,String[] projection,String selection,String[] selectionArgs, String sortOrder){
        return providers.get(uri.getAuthority()).query(uri, projection, selection, selectionArgs, sortOrder);
    }
    
    public int delete(Uri uri,String where,String[] whereArgs){
        return providers.get(uri.getAuthority()).delete(uri, where, whereArgs);
    }
}
