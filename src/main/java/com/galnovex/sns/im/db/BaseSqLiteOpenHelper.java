/*
 * Creates and upgrades the app's single SQLite database of chats, rosters, groups, members, users,
 * files and related tables. One helper instance is shared through getInstance. The Android
 * framework calls onCreate for a fresh database, or onUpgrade when the stored version is below
 * DATABASE_VERSION_150825. onCreate builds the newest schema directly, while onUpgrade walks a
 * fall-through switch that applies each dated step from the stored version onward, so both paths
 * should end with the same tables and columns.
 */
package com.galnovex.sns.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.log.YYIMLogger;

public class BaseSqLiteOpenHelper extends SQLiteOpenHelper {
	/**
	 * Schema versions in ascending order, one per upgrade step; the highest is passed to the
	 * framework. A new step needs a new constant, a new case at the end of onUpgrade and a
	 * matching change in onCreate.
	 */
	public static final int DATABASE_VERSION_150416 = 20;
	public static final int DATABASE_VERSION_150514 = 21;
	public static final int DATABASE_VERSION_150602 = 22;
	public static final int DATABASE_VERSION_150603 = 23;
	public static final int DATABASE_VERSION_150629 = 24;
	public static final int DATABASE_VERSION_150710 = 25;
	public static final int DATABASE_VERSION_150731 = 26;
	public static final int DATABASE_VERSION_150804 = 27;
	public static final int DATABASE_VERSION_150812 = 28;
	public static final int DATABASE_VERSION_150825 = 29;

	/**
	 * File name in the app's database directory; changing it makes the next open start an empty
	 * database through onCreate instead of upgrading the old one.
	 */
	protected static final String DATABASE_NAME = "yonyouim.db";
	public static final String TABLE_NAME_CHATS = "chats";
	public static final String TABLE_NAME_ROSTERS = "rosters";
	public static final String TABLE_NAME_CHATGROUPS = "chatgroups";
	public static final String TABLE_NAME_USERS = "users";
	public static final String TABLE_NAME_FILES = "files";
	public static final String TABLE_NAME_MEMBERS = "members";
	public static final String TABLE_NAME_ROSTER_INVITE = "rosterinvite";
	public static final String TABLE_NAME_CHAT_EXTRA = "chat_extra";
	public static final String TABLE_NAME_CHAT_GROUP_EXTRA = "chat_group_extra";
	public static final String TABLE_NAME_PUB_ACCOUNT = "pub_account";
	public static final String TABLE_NAME_STRUCTS = "structs";
	public static final String TABLE_NAME_CLOUND_FILE = "cloud_file";
	public static final String TABLE_NAME_FILE_HTTP = "file_http";

	/**
	 * Full chats schema for new installs; res, res_original_local, UUID and ISAT are also added to
	 * older databases by onUpgrade steps.
	 */
	private static final String TABLE_CREATE_CHATS = "CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT,pid TEXT,self_id TEXT,group_chat_id TEXT,opposite_id TEXT,direction INTEGER,message TEXT,status INTEGER,res_status INTEGER,specific_status INTEGER,type INTEGER,res_local TEXT,res_thumb_local TEXT,res_original_local TEXT,chat_type TEXT,res TEXT,UUID TEXT,ISAT INTEGER,date INTEGER);";

	/**
	 * Makes a message unique per self_id, opposite_id and pid, so the same message in one
	 * conversation cannot be stored twice; SQLite does not constrain rows with a null in any of
	 * these columns.
	 */
	private static final String IDX_MESSAGE_UNIQUE = "CREATE UNIQUE INDEX idx_message_unique ON chats (self_id,opposite_id,pid);";

	/**
	 * android_state through desk_state, plus groups, subscription and type, are the columns that
	 * the 150416 and 150812 steps add to older roster tables.
	 */
	private static final String TABLE_CREATE_ROSTERS = "CREATE TABLE rosters (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_jid TEXT,jid TEXT,alias TEXT, android_state INTEGER, groups TEXT, ios_state INTEGER, web_state INTEGER, desk_state INTEGER, subscription INTEGER, type INTEGER, photo TEXT);";

	private static final String IDX_ROSTER_UNIQUE = "CREATE UNIQUE INDEX idx_roster_unique ON rosters (user_jid,jid);";

	private static final String TABLE_CREATE_CHATGROUPS = "CREATE TABLE chatgroups (_id INTEGER PRIMARY KEY AUTOINCREMENT, jid TEXT, chat_group_name TEXT, chat_group_id TEXT);";

	private static final String IDX_CHATGROUP_UNIQUE = "CREATE UNIQUE INDEX idx_group_unique ON chatgroups (jid,chat_group_id);";

	private static final String TABLE_CREATE_MEMBERS = "CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, photo TEXT, user_id TEXT, chat_group_id TEXT);";

	private static final String IDX_MEMBER_UNIQUE = "CREATE UNIQUE INDEX idx_member_unique ON members (id,chat_group_id,user_id);";

	/**
	 * Declared types spelled INTERGER, here and below, still get integer affinity in SQLite,
	 * because any declared type containing INT does.
	 */
	private static final String TABLE_CREATE_USERS = "CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT,fn TEXT,org_name TEXT,org_unit TEXT,desc TEXT,title TEXT,gender TEXT,address TEXT,job_num TEXT,email TEXT,date INTERGER,org_id TEXT,phone TEXT,telphone TEXT,avatar TEXT);";

	private static final String IDX_USER_UNIQUE = "CREATE UNIQUE INDEX idx_user_unique ON users (jid);";

	private static final String TABLE_CREATE_FILES = "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT,file_name TEXT,file_path TEXT,file_size INTEGER,file_url TEXT,jid TEXT,opposite_jid TEXT,direction INTERGER,file_extension TEXT,date INTERGER);";
	
	/**
	 * Built from the YYCloudFile column-name constants, so renaming one of those constants changes
	 * the schema created here.
	 */
	private static final String TABLE_CREATE_CLOUD_FILE = "CREATE TABLE " + TABLE_NAME_CLOUND_FILE + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+ "," + YYCloudFile.ID + " TEXT"
			+ "," + YYCloudFile.NAME + " TEXT"
			+ "," + YYCloudFile.SIZE + " INTERGER"
			+ "," + YYCloudFile.CREATOR + " TEXT"
			+ "," + YYCloudFile.DOWNLOADCOUNTS + " INTERGER"
			+ "," + YYCloudFile.CREATORDATE + " INTERGER"
			+ "," + YYCloudFile.PARENTDIRID + " TEXT"
			+ "," + YYCloudFile.PARENT_OWNER + " TEXT"
			+ "," + YYCloudFile.LOCAL_PATH + " TEXT"
			+ "," + YYCloudFile.UUID + " TEXT"
			+ "," + YYCloudFile.MODIFY_DATE + " INTERGER"
			+ "," + YYCloudFile.ISDIR + " INTERGER"
			+ ");";
	
	private static final String TABLE_CREATE_FILE_HTTP = "CREATE TABLE file_http (_id INTEGER PRIMARY KEY AUTOINCREMENT,ID TEXT,STATE INTERGER,MD5 TEXT);";

	private static final String TABLE_CREATE_ROSTER_INVITE = "CREATE TABLE rosterinvite (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,roster_id TEXT,data INTEGER,state INTEGER);";

	private static final String TABLE_CREATE_CHAT_EXTRA = "CREATE TABLE chat_extra (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,chat_id TEXT,chat_top INTEGER,chat_disturb INTEGER);";

	private static final String TABLE_CREATE_CHAT_GROUP_EXTRA = "CREATE TABLE chat_group_extra (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,chat_id TEXT,chat_top INTEGER,chat_disturb INTEGER,show_member_name INTEGER);";

	private static final String TABLE_CREATE_PUB_ACCOUNT = "CREATE TABLE pub_account (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,account_id TEXT,TYPE INTEGER,name TEXT,photo TEXT);";

	private static final String TABLE_CREATE_STRUCTS = "CREATE TABLE structs (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id TEXT,id TEXT,name TEXT,is_user TEXT,pid TEXT,photo TEXT,email TEXT,is_leaf TEXT);";

	/**
	 * Process-wide instance, created on first use and never cleared.
	 */
	private static BaseSqLiteOpenHelper instance;

	/**
	 * Synchronized so that concurrent first calls create only one helper; the Context from that
	 * first call is kept, and later arguments are ignored.
	 */
	public synchronized static BaseSqLiteOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BaseSqLiteOpenHelper(context);
		}
		return instance;
	}

	/**
	 * Private, so instances come only from getInstance; passing the newest version lets the
	 * framework choose between onCreate and onUpgrade when the database is opened.
	 */
	private BaseSqLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION_150825);
	}

	/**
	 * Runs only for a database with no stored version; it creates every table at the newest
	 * schema, so no onUpgrade step runs for it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_CREATE_CHATS);
		db.execSQL(IDX_MESSAGE_UNIQUE);
		db.execSQL(TABLE_CREATE_ROSTERS);
		db.execSQL(IDX_ROSTER_UNIQUE);
		db.execSQL(TABLE_CREATE_CHATGROUPS);
		db.execSQL(IDX_CHATGROUP_UNIQUE);
		db.execSQL(TABLE_CREATE_MEMBERS);
		db.execSQL(IDX_MEMBER_UNIQUE);
		db.execSQL(TABLE_CREATE_USERS);
		db.execSQL(IDX_USER_UNIQUE);
		db.execSQL(TABLE_CREATE_FILES);
		db.execSQL(TABLE_CREATE_ROSTER_INVITE);
		db.execSQL(TABLE_CREATE_CHAT_EXTRA);
		db.execSQL(TABLE_CREATE_CHAT_GROUP_EXTRA);
		db.execSQL(TABLE_CREATE_PUB_ACCOUNT);
		db.execSQL(TABLE_CREATE_STRUCTS);
		db.execSQL(TABLE_CREATE_CLOUD_FILE);
		db.execSQL(TABLE_CREATE_FILE_HTTP);
	}

	/**
	 * Each step runs in its own transaction. If a statement outside an inner try throws,
	 * endTransaction runs without setTransactionSuccessful, so the step is not committed. The
	 * exception then leaves the method, and the later steps are skipped.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		YYIMLogger.d("onUpgrade,oldVersion:"+oldVersion+"|newVersion:"+newVersion);

		// Versions 1 through 20 are all treated as 20, so even the oldest databases start at the
		// first step: oldVersion 12 becomes 20 and runs all nine steps, while oldVersion 22 enters
		// at 150602 and runs seven.
		if(oldVersion > 0 && oldVersion <= DATABASE_VERSION_150416) {
			oldVersion = DATABASE_VERSION_150416;
		}

		// cases fall through so every step after the old version is applied
		switch(oldVersion){
			// The inner try ignores ALTER failures, so the step still drops and recreates the
			// extra, invite and pub_account tables, discarding their rows, and removes system-chat
			// messages.
			case DATABASE_VERSION_150416:
				db.beginTransaction();
				try {
					try {
						db.execSQL("ALTER TABLE "+TABLE_NAME_ROSTERS+" ADD android_state INTEGER");
						db.execSQL("ALTER TABLE "+TABLE_NAME_ROSTERS+" ADD ios_state INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD web_state INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD desk_state INTEGER");
					}catch(Exception e){
						// columns may already exist
					}
					db.execSQL("DROP TABLE IF EXISTS "+BaseSqLiteOpenHelper.TABLE_NAME_CHAT_EXTRA);
					db.execSQL("DROP TABLE IF EXISTS "+BaseSqLiteOpenHelper.TABLE_NAME_CHAT_GROUP_EXTRA);
					db.execSQL("DROP TABLE IF EXISTS "+BaseSqLiteOpenHelper.TABLE_NAME_ROSTER_INVITE);
					db.execSQL("DROP TABLE IF EXISTS "+BaseSqLiteOpenHelper.TABLE_NAME_PUB_ACCOUNT);
					db.execSQL(TABLE_CREATE_ROSTER_INVITE);
					db.execSQL(TABLE_CREATE_CHAT_EXTRA);
					db.execSQL(TABLE_CREATE_CHAT_GROUP_EXTRA);
					db.execSQL(TABLE_CREATE_PUB_ACCOUNT);
					db.execSQL("DELETE FROM " + TABLE_NAME_CHATS + " WHERE chat_type='systemchat'");
					db.setTransactionSuccessful();
				}finally {
					db.endTransaction();
				}
			// Reached by fall-through from the first step, or directly when oldVersion is 21. The
			// rebuilt rosters table has every current column, so the 150812 ALTERs later throw and
			// are ignored.
			case DATABASE_VERSION_150514:
				db.beginTransaction();
				try {
					// Rebuilds rosters from scratch with its unique index, discarding its rows.
					db.execSQL("DROP TABLE IF EXISTS " + BaseSqLiteOpenHelper.TABLE_NAME_ROSTERS);
					db.execSQL(TABLE_CREATE_ROSTERS);
					db.execSQL(IDX_ROSTER_UNIQUE);
					db.setTransactionSuccessful();
				}finally {
					db.endTransaction();
				}
			// Neither statement here sits in an inner try, so an error in either one ends the
			// upgrade as described above.
			case DATABASE_VERSION_150602:
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD res TEXT");
					db.execSQL(TABLE_CREATE_STRUCTS);
					db.setTransactionSuccessful();
				}finally {
					db.endTransaction();
				}
			// Creates cloud_file with every current column, including LOCAL_PATH, which the next
			// step would otherwise add.
			case DATABASE_VERSION_150603:
				db.beginTransaction();
				try {
					db.execSQL(TABLE_CREATE_CLOUD_FILE);
					db.setTransactionSuccessful();
				}finally {
					db.endTransaction();
				}

			// Has an effect only where cloud_file was created without LOCAL_PATH; otherwise the
			// ALTER throws and the step still commits.
			case DATABASE_VERSION_150629:
				db.beginTransaction();
				try {
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_CLOUND_FILE + " ADD "+ YYCloudFile.LOCAL_PATH+" TEXT");
					}catch(Exception e){
						// column may already exist
					}
					db.setTransactionSuccessful();
				}finally {
					db.endTransaction();
				}

			// Adds user profile columns and res_original_local on chats; where the first column
			// already exists, the ALTER throws and the catch lets the step commit anyway.
			case DATABASE_VERSION_150710:
				db.beginTransaction();
				try {
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_USERS + " ADD org_id TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_USERS + " ADD address TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_USERS + " ADD gender TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_USERS + " ADD job_num TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD res_original_local TEXT");
					}catch(Exception e){
						// columns may already exist
					}
					db.setTransactionSuccessful();
				}finally {
					db.endTransaction();
				}

			// Two separate inner tries, so a failure adding TYPE does not stop the ISAT column
			// from being added.
			case DATABASE_VERSION_150731:
				db.beginTransaction();
				try {
					try {
						// pub_account already has TYPE when the first step recreated it.
						db.execSQL("ALTER TABLE " + TABLE_NAME_PUB_ACCOUNT + " ADD TYPE INTEGER");
					}catch(Exception e){
						// column may already exist
					}
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD ISAT INTEGER");
					}catch(Exception e){
						// column may already exist
					}
					db.setTransactionSuccessful();
				}finally {
					db.endTransaction();
				}

			// UUID on chats and the file_http table share one inner try, so the table is created
			// here only when that ALTER succeeds.
			case DATABASE_VERSION_150804:
				db.beginTransaction();
				try {
					try {
						// The cloud file table already has UUID when an earlier step created it.
						db.execSQL("ALTER TABLE " + TABLE_NAME_CLOUND_FILE + " ADD "+ YYCloudFile.UUID+" TEXT");
					}catch(Exception e){
						// column may already exist
					}
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_CHATS + " ADD UUID TEXT");
						db.execSQL(TABLE_CREATE_FILE_HTTP);
					}catch(Exception e){
						// columns or table may already exist
					}
					db.setTransactionSuccessful();
				}finally {
					db.endTransaction();
				}

			// Adds the roster columns that TABLE_CREATE_ROSTERS already includes; rosters tables
			// rebuilt by the 150514 step already have them.
			case DATABASE_VERSION_150812:
				db.beginTransaction();
				try {
					try {
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD groups TEXT");
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD subscription INTEGER");
						db.execSQL("ALTER TABLE " + TABLE_NAME_ROSTERS + " ADD type INTEGER");
					}catch(Exception e){
						// columns may already exist
					}
					db.setTransactionSuccessful();
				}finally {
					db.endTransaction();
				}
		}
	}

}
