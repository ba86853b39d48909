/*
 * Reads and writes the local IM database for the signed-in account: messages, recent-chat
 * summaries, per-chat settings, chat groups and members, public accounts, organisation structure,
 * cloud-disk files and file HTTP records. Every call goes through the YYIMDBHandler singleton.
 * Rows come back as cursors that are turned into entity objects and closed. Most queries are
 * scoped to the current user by running YYIMSessionManager's user id through JUMPHelper.getFullId.
 * Message and file queries swap in a fixed anonymous id when the session is anonymous. Most writes
 * are followed by a YYIMDBNotifier call so listeners can refresh. Several insert-or-update methods
 * first look the row up, then update it if found or insert it if not.
 */
package com.galnovex.sns.im.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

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
import com.galnovex.sns.im.entity.YYChatExtra;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupExtra;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.entity.YYFile;
import com.galnovex.sns.im.entity.YYFileHttpEntity;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYMessageContent;
import com.galnovex.sns.im.entity.YYOrgStruct;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRecentChat;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jump.util.StringUtils;

/**
 * 操作本地数据库，存取相关的数据实体
 * 
 */

public class YYIMChatDBUtil {
    
    /**
     * 添加消息到数据库
     * @param newMessage 消息体
     * @return
     */
    public synchronized static Uri addMessageToDB(YYMessage newMessage) {
    	// The insert happens first so the row can be read back by pid. Listeners then get the row
    	// as stored, not the caller's object. If no row with that pid exists under the current
    	// self_id, the notifier receives null. The method is synchronized on the class, so only
    	// calls to this method are serialized against each other.
    	Uri messageUri = YYIMDBHandler.getInstance().insert(MessageDBTable.CONTENT_URI, newMessage.toContentValues());
        YYIMDBNotifier.getInstance().notifyMessageInsert(queryMessageByPid(newMessage.getPid()));
        return messageUri;
    }

    /**
     * 获取当前账号指定聊天窗口的消息历史
     */
    static List<YYMessage> queryMessages(String groupChatId) {
    	// Message rows are keyed by the account that owns them. An anonymous session uses a fixed
    	// id instead of its own, so its rows stay apart from any logged-in account's rows. The
    	// same substitution appears in each message and file method below.
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if (YYIMSessionManager.getInstance().isAnonymous()) {
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
        // Both the owner and the chat id are normalised with getFullId, so a bare id and a full id
        // select the same chat. The date sort has no direction, so it runs ascending and the
        // oldest message comes first.
        Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS, "self_id=? and group_chat_id=?",
                new String[]{self_id,JUMPHelper.getFullId(groupChatId)}, MessageDBTable.tableColumn("date"));
        List<YYMessage> msgs = new ArrayList<YYMessage>();
        while (cursor.moveToNext()) {
            YYMessage entity = new YYMessage(cursor);
            msgs.add(entity);
        }
        cursor.close();
        return msgs;
    }
    
    /**
     * 获取当前聊天窗口入参为图片类型的消息历史
     */
    static List<YYMessage> queryImageMessage(String groupChatId) {
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if (YYIMSessionManager.getInstance().isAnonymous()) {
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
    	// Same as the full-history query, with one more filter: type must equal 8. Selection
    	// arguments are strings, so the number is passed as "8".
    	Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS, "self_id=? and group_chat_id=? and type=?",
                new String[]{self_id,JUMPHelper.getFullId(groupChatId),String.valueOf(8)}, MessageDBTable.tableColumn("date"));
        List<YYMessage> msgs = new ArrayList<YYMessage>();
        while (cursor.moveToNext()) {
            YYMessage entity = new YYMessage(cursor);
            msgs.add(entity);
        }
        cursor.close();
        return msgs;
    }

    /**
     * 对指定群组进行分页获取
     */
    static List<YYMessage> queryMessages(String groupChatId, int startIndex, int pageSize) {
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if (YYIMSessionManager.getInstance().isAnonymous()) {
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
        // The LIMIT offset,count clause is added after the sort column, so the page is counted
        // from the newest message. For example, startIndex 20 and pageSize 20 on a 100-message
        // chat returns the 21st to 40th newest messages. An offset past the end gives an empty
        // list.
        Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS, "self_id=? and group_chat_id=?",
                new String[]{self_id,JUMPHelper.getFullId(groupChatId)}, MessageDBTable.tableColumn("date") + " desc limit " + String.valueOf(startIndex)+ "," +String.valueOf(pageSize));
        List<YYMessage> msgs = new ArrayList<YYMessage>();
        while (cursor.moveToNext()) {
            YYMessage entity = new YYMessage(cursor);
            msgs.add(entity);
        }
        cursor.close();
        // The page was fetched newest-first. It is sorted back to ascending date so callers get it
        // in display order, oldest first.
        Collections.sort(msgs, new Comparator<YYMessage>() {
            @Override
            public int compare(YYMessage lhs, YYMessage rhs) {
                return lhs.getDate().compareTo(rhs.getDate());
            }
        });
        return msgs;
    }

    /**
     * 查询该消息是否已经收到
     *
     * @param pid    消息的唯一标示
     * @param chatId 消息所属的聊天窗口
     */
    static boolean isMessageReceived(String pid, String chatId) {
        String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if(YYIMSessionManager.getInstance().isAnonymous()){
        	self_id = "anonymousUserId/ANONYMOUS";
        }
        // Counts rows that match the pid in this chat, received by the current account. Messages
        // this account sent with the same pid are not counted, because of the direction filter.
        Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, new String[]{"count(_id)"}, "pid=? and group_chat_id=? and direction=? and self_id =?",
                new String[]{pid, JUMPHelper.getFullId(chatId), String.valueOf(YYMessage.DIRECTION_RECEIVE), self_id}, MessageDBTable.tableColumn("_id"));
        try {
            if(cursor.moveToFirst()){
                // Any count above zero means the message is already stored. An empty cursor or an
                // exception while reading falls through to the false at the end.
                return cursor.getInt(0) <= 0 ? false : true;
            }
        } catch (Exception e) {
            YYIMLogger.d(e);
        } finally {
            // The finally block closes the cursor on every path, including the early return inside
            // the try.
            cursor.close();
        }
        return false;
    }
    
    /**
     * Looks a message up by its row id, through a per-row URI. The extra self_id filter means a
     * row id that belongs to another account returns null rather than that account's message.
     */
    static YYMessage queryMessageById(Integer id) {
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if(YYIMSessionManager.getInstance().isAnonymous()){
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
        Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.getContentURI(id), MessageDBTable.ALL_COLUMNS, "self_id =?",
        		new String[]{self_id}, null);
        YYMessage entity = null;
        if(cursor.moveToFirst()){
            entity = new YYMessage(cursor);
        }
        cursor.close();
        return entity;
    }
    
    /**
     * Returns the first row whose pid matches under the current account, or null if none. There is
     * no sort order, so which row wins is not defined when several rows share a pid.
     */
    static YYMessage queryMessageByPid(String pid) {
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if(YYIMSessionManager.getInstance().isAnonymous()){
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
        Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS, "pid =? and self_id =?",
        		new String[]{pid, self_id}, null);
        YYMessage entity = null;
        if(cursor.moveToFirst()){
            entity = new YYMessage(cursor);
        }
        cursor.close();
        return entity;
    }

    /**
     * 从数据库查询已经接受到，但是未阅读的消息数
     */
    static int queryNewMessageCount() {
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if(YYIMSessionManager.getInstance().isAnonymous()){
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
        String projection[] = new String[]{"count(_id) _count"};
        // Counts received (direction 0), unread (status 0) rows owned by this account.
        // Conversations whose id contains the account's own id are left out. The id is written
        // into the SQL as a double-quoted literal rather than bound as an argument.
        String selection = "direction=0 and status=0 and " + MessageDBTable.tableColumn("group_chat_id") + " not like \"%" + self_id + "%\" and " + MessageDBTable.tableColumn("self_id") + "=\"" + self_id + "\"";
        Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, projection, selection, null, null);
        int count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     *
     * 从数据库查询含有已接收未阅读消息的会话数
     */
    static int queryNewNotifyUserCount(){
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if(YYIMSessionManager.getInstance().isAnonymous()){
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
    	String projection[] = new String[]{"count(group_chat_id) _count"};
    	// The stray ")" and "(" in this string pair up with the parentheses the query builder puts
    	// around a selection. The SQL becomes WHERE (...) GROUP BY group_chat_id HAVING
    	// (count(*)>0). That yields one row per conversation that has unread messages.
    	String selection = "direction=0 and status=0 and " + MessageDBTable.tableColumn("group_chat_id") + " not like \"%" + self_id + "%\" and " + MessageDBTable.tableColumn("self_id") + "=\"" + self_id + "\") group by group_chat_id having (count(*)>0";
        Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, projection, selection, null, null);
        int count = 0;
        if(cursor.moveToFirst()){
        	// The result is the number of grouped rows, not the value in column 0. For example, 3
        	// unread messages in chat A and 1 in chat B give 2 rows, so the result is 2.
        	count = cursor.getCount();
        }
        cursor.close();
        return count;

    }

    /**
     * 查询会话id包含自己id的已接收未阅读消息数
     */
    static int queryOwnNewMsgCount(){
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if(YYIMSessionManager.getInstance().isAnonymous()){
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
    	String projection[] = new String[]{"count(_id) _count"};
    	// This is the reverse of the unread count above. It counts only unread received rows in
    	// conversations whose id contains the account's own id.
    	String selection = "direction=0 and status=0 and " + MessageDBTable.tableColumn("group_chat_id") + " like \"%" + self_id + "%\" and " + MessageDBTable.tableColumn("self_id") + "=\"" + self_id + "\"";
    	Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, projection, selection, null, null);
    	int count = 0;
    	if (cursor.moveToFirst()) {
    		count = cursor.getInt(0);
    	}
    	cursor.close();
    	return count;
    }

    /**
     * 获取当前账号的最近聊天会话列表
     * 
     *         相关属性请查看{@link com.galnovex.sns.im.entity.YYRecentChat}
     */
    static List<YYRecentChat> queryRecentChat() {
    	List<YYRecentChat> entitys;
    	// With no user id in the session, no query is run and an empty list is returned.
    	if (TextUtils.isEmpty(YYIMSessionManager.getInstance().getUserId())) {
    		entitys = new ArrayList<YYRecentChat>();
    	} else {
    		String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        	if (YYIMSessionManager.getInstance().isAnonymous()) {
        		self_id = "anonymousUserId/ANONYMOUS";
        	}
        	
        	// The closing ")" plus GROUP BY tm.group_chat_id turn the message rows into one row
        	// per conversation. The self_id is bound through "?", but it is also written inline
        	// into the NOT LIKE clause, which leaves out chats whose id contains the account's own
        	// id.
        	String where = MessageDBTable.tableColumn("self_id") + "=? and " + MessageDBTable.tableColumn("group_chat_id") + " not like \"%" + self_id + "%\" ) group by (tm.group_chat_id";
        	// 未读消息数
        	String cquery_newmsg_count = "select count(tinner._id) from chats tinner where tinner.group_chat_id=chats.group_chat_id and tinner.direction=0 and tinner.status=0 and tinner.group_chat_id not like \"%"
        			+ self_id + "%\" and tinner.self_id = \"" + self_id + "\"";
        	// 按会话类型取置顶设置
        	String cquery_is_top = "case " + MessageDBTable.tableColumn("chat_type") + " when 'chat' then "
        			+ ChatExtraDBTable.tableColumn("chat_top") + " when 'groupchat' then "
        			+ ChatGroupExtraDBTable.tableColumn("chat_top") + " when 'pubaccountchat' then "
        			+ ChatExtraDBTable.tableColumn("chat_top") + " when 'systemchat' then "
        			+ ChatExtraDBTable.tableColumn("chat_top") + " end";
        	// 未读的@消息数
        	String cquery_at_mark = "select count(tinner._id) from chats tinner where tinner.group_chat_id=chats.group_chat_id and tinner.direction=0 and tinner.ISAT=1 and tinner.status=0";
        	// The three subqueries are correlated through chats.group_chat_id. Each conversation
        	// row gets its own unread count, its pin setting and its count of unread rows with
        	// ISAT=1. The pin comes from the single-chat settings table for chat, pubaccountchat
        	// and systemchat, and from the group settings table for groupchat. Any other chat_type
        	// yields NULL.
        	String[] projection = {MessageDBTable.tableColumn("_id"), "pid", MessageDBTable.tableColumn("self_id"),
        			"opposite_id", MessageDBTable.tableColumn("group_chat_id"), "direction", "message", "status",
        			"type", "chat_type", "date", MessageDBTable.tableColumn("specific_status"),
        			"( " + cquery_newmsg_count + ") newmsg_count", "( " + cquery_is_top + ") is_top",
        			"( " + cquery_at_mark + ") isat"};
        	// A NULL pin value, such as a chat with no settings row, is treated as SETTING_OFF.
        	// Pinned conversations sort first, then all rows by newest date. For example, a pinned
        	// chat from last week lists above an unpinned chat from today.
        	String sort_order = "ifnull(is_top," + YYChatExtra.SETTING_OFF + ") DESC,date DESC";
        	Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI_JOIN_EXTRA, projection, 
        			where, new String[]{self_id}, sort_order);

        	entitys = new ArrayList<YYRecentChat>();
            while (cursor.moveToNext()) {
            	YYRecentChat entity = new YYRecentChat(cursor);
            	entitys.add(entity);
            }
            cursor.close();
    	}
        return entitys;
    }

    /**
     * With no selection, the URI alone decides which rows change.
     */
    public static int updateMessage(Uri uri, ContentValues contentValues) {
        return updateMessage(uri, contentValues, null, null);
    }

    /**
     * 更新数据
     */
    static int updateMessage(Uri uri, ContentValues contentValues, String match, String[] args) {
        // The notification is sent after every update, even when no row changed (res is 0).
        int res = YYIMDBHandler.getInstance().update(uri, contentValues, match, args);
        YYIMDBNotifier.getInstance().notifyMessageUpdate();
        return res;
    }

    /**
     * Despite the name, this returns the whole message whose pid matches under the current
     * account, or null. Its selection is the same as queryMessageByPid with the conditions in the
     * other order.
     */
    static YYMessage getMessageId(String pid) {
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if(YYIMSessionManager.getInstance().isAnonymous()){
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
        Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS, "self_id=? and pid=?",
                new String[]{self_id,pid}, null);
        YYMessage entity = null;
        if(cursor.moveToFirst()){
            entity = new YYMessage(cursor);
        }
        cursor.close();
        return entity;
    }

    /**
     * 删除聊天记录
     *
     * @param groupChatId
     */
    public static int deleteChat(String groupChatId) {
    	// Removes every message in one conversation for the current account only. Other accounts'
    	// copies of the same chat stay. The return value is the number of rows deleted.
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if(YYIMSessionManager.getInstance().isAnonymous()){
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
        int resultid = YYIMDBHandler.getInstance().delete(MessageDBTable.CONTENT_URI, "group_chat_id=? and self_id=?",
        		new String[]{JUMPHelper.getFullId(groupChatId), self_id});
        YYIMDBNotifier.getInstance().notifyMessageUpdate();
        return resultid;
    }
    
    //删除单聊的消息
    static int deleteSingleChat(String pid) {
    	// Deletes by pid alone within this account. If the same pid is stored in more than one
    	// conversation, all of those rows go.
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if(YYIMSessionManager.getInstance().isAnonymous()){
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
    	int resultid = YYIMDBHandler.getInstance().delete(MessageDBTable.CONTENT_URI, "pid=? and self_id=?",
    			new String[]{pid, self_id});
    	YYIMDBNotifier.getInstance().notifyMessageUpdate();
    	return resultid;
    }
    
    /**
     * 删除当前账号所有的聊天记录
     *
     * @return
     */
    static int deleteAllChat() {
    	// Deletes every message row owned by the current account or, when anonymous, by the fixed
    	// anonymous id. The returned count can be zero.
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if(YYIMSessionManager.getInstance().isAnonymous()){
    		self_id = "anonymousUserId/ANONYMOUS";
    	}
        int resultid = YYIMDBHandler.getInstance().delete(MessageDBTable.CONTENT_URI, "self_id=?",
        		new String[]{self_id});
        YYIMDBNotifier.getInstance().notifyMessageUpdate();
        return resultid;
    }
    
    public static void deleteChatGroup(String chatGroupId, boolean isnotify) {
        // Group rows are keyed by the owning account in the jid column. No anonymous substitution
        // is done here. isnotify lets batch callers delete several groups and notify once.
        YYIMDBHandler.getInstance().delete(ChatGroupDBTable.CONTENT_URI, "chat_group_id=? and jid=?",
        		new String[] { JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) });
        if (isnotify) {
        	YYIMDBNotifier.getInstance().notifyChatGroup();
        }
    }
    
    public static void deleteChatGroups() {
         // Removes all groups stored for the current account. Unlike the single-group delete, it
         // always notifies.
         YYIMDBHandler.getInstance().delete(ChatGroupDBTable.CONTENT_URI, "jid=?",
                 new String[] { JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()) });
         YYIMDBNotifier.getInstance().notifyChatGroup();
     }

    public static void deleteMembersById(String chatGroupId, boolean isnotify) {
        String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // Here user_id is the owning account and id is the member, as in deleteMember. Matching
        // only the group and the owner removes every member row of that group.
        YYIMDBHandler.getInstance().delete(ChatGroupMemberDBTable.CONTENT_URI,
                "chat_group_id=? and user_id=?",
                new String[]{ JUMPHelper.getFullId(chatGroupId), self_id });
        if (isnotify) {
        	YYIMDBNotifier.getInstance().notifyMember();
        }
    }
    
    /**
     * 删除群聊中的成员
     * @param memberId 用户id
     */
    public static void deleteMember(String memberId, String chatGroupId, boolean isnotify) {
        String self_id = YYIMSessionManager.getInstance().getUserId();
        // The raw session id is normalised with getFullId in the argument array. The notification,
        // however, gets the group id as passed in, not normalised.
        YYIMDBHandler.getInstance().delete(ChatGroupMemberDBTable.CONTENT_URI,
                "chat_group_id=? and id=? and user_id=?",
                new String[]{ JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(memberId), JUMPHelper.getFullId(self_id)});
        if (isnotify) {
        	YYIMDBNotifier.getInstance().notifyMemberDel(chatGroupId);
        }
    }
    
    /**
     * 更新聊天记录
     *
     * @param contentURI
     * @param chat_read
     */
    static void updateChat(Uri contentURI, ContentValues chat_read) {
    	// No selection is given, so the URI decides which rows change. Listeners are told even
    	// when nothing matched.
    	YYIMDBHandler.getInstance().update(contentURI, chat_read, null, null);
    	YYIMDBNotifier.getInstance().notifyMessageUpdate();
    }
         
    /**
     * 根据键查询分组信息
     *
     * @param key
     * @return
     */
    static List<YYChatGroup> queryChatGroupByKey(String key) {
    	String jid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	// The key is wrapped in % for a substring match. A % or _ inside the key also acts as a
    	// LIKE wildcard. Only groups stored under the current account's jid are searched.
    	String QUERY_CHATGOURP_BY_KEY = "chat_group_name like ? and jid =?";
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.QUERY_CHATGOURP_INFO_PROJECTION, QUERY_CHATGOURP_BY_KEY,
                new String[]{"%" + key + "%", jid}, null);
        List<YYChatGroup> entitys = new ArrayList<YYChatGroup>();
        while (cursor.moveToNext()) {
        	YYChatGroup entity = new YYChatGroup(cursor);
            entitys.add(entity);
        }
        cursor.close();
        return entitys;
    }

    /**
     * 聊天内容的搜索
     *
     * @param key
     * @return
     */
    static List<YYMessage> queryMessageBykey(String key) {
    	String userid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	if(YYIMSessionManager.getInstance().isAnonymous()){
    		userid = "anonymousUserId/ANONYMOUS";
    	}
    	// The SQL LIKE on the raw stored message is only a coarse first filter, with the newest
    	// row id first. Each hit is then parsed and checked again against one field chosen by the
    	// parsed content type.
    	String QUERY_CHAT_CONTENT_FOR_KEY = MessageDBTable.tableColumn("self_id") + "=? and " + MessageDBTable.tableColumn("message") + " like ?";
        Cursor cursor = YYIMDBHandler.getInstance().query(MessageDBTable.CONTENT_URI, MessageDBTable.ALL_COLUMNS, QUERY_CHAT_CONTENT_FOR_KEY,
                new String[]{userid, "%" + key + "%"}, MessageDBTable.tableColumn("_id") + " DESC");
        List<YYMessage> entitys = new ArrayList<YYMessage>();
        while (cursor.moveToNext()) {
        	YYMessage entity = new YYMessage(cursor);
            // The second check drops rows where the key matched outside the chosen field. Java
            // contains is case-sensitive, while SQLite LIKE ignores ASCII case. So key "abc"
            // passes the SQL filter on "ABC" but is dropped here. Content types other than 2, 4
            // and 128 are never returned.
            YYMessageContent content = YYMessageContent.parseMessage(entity.getMessage(), entity.getType());
            switch (content.getType()) {
            	case 2:
            		String textMessage = content.getMessage();
            		// For type 2 the parsed message text is matched, and rows whose chat_type is
            		// systemchat are left out.
            		if(!StringUtils.isEmpty(textMessage) && textMessage.contains(key) && !entity.getChat_type().equals("systemchat")){
            			entitys.add(entity);
            		}
            		break;
            	case 4:
            		String fileName = content.getFileName();
            		if(!StringUtils.isEmpty(fileName) && fileName.contains(key)){
            			entitys.add(entity);
            		}
            		break;
            	case 128:
            		String address = content.getAddress();
            		if(!StringUtils.isEmpty(address) && address.contains(key)){
            			entitys.add(entity);
            		}
            		break;
            }
        }
        cursor.close();
        return entitys;
    }
    
    /**
     * 获取当前账号收到的/发送的文件资源
     *
     */
    static List<YYFile> queryFileByType(int type) {
        String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        if (YYIMSessionManager.getInstance().isAnonymous()) {
        	self_id = "anonymousUserId/ANONYMOUS";
        }
        // The direction column is compared to the type argument. The account id is written into
        // the SQL as a single-quoted literal. Results are newest first.
        String sql_select_query_file_resource = "direction=" + type + " and jid='" + self_id + "'";
        Cursor cursor = YYIMDBHandler.getInstance().query(FileDBTable.CONTENT_URI, FileDBTable.ALL_COLUMNS, sql_select_query_file_resource,
                null, "date desc");
        List<YYFile> YYFiles = new ArrayList<YYFile>();
        while (cursor.moveToNext()) {
            YYFile file = new YYFile(cursor);
            YYFiles.add(file);
        }
        cursor.close();
        return YYFiles;
    }

    /**
     * 插入聊天窗口中接收和发送的文件资源
     *
     * @param file
     * @return
     */
    public static Uri insertFile(YYFile file) {
        // Listeners are notified after the insert, whatever Uri it returns.
        Uri res = YYIMDBHandler.getInstance().insert(FileDBTable.CONTENT_URI, file.toContentValues());
        YYIMDBNotifier.getInstance().notifyFile();
        return res;
    }

    static int deleteFileById(int id) {
        // The integer id is written straight into the selection. The notification is sent even
        // when nothing was deleted.
        int count = YYIMDBHandler.getInstance().delete(FileDBTable.CONTENT_URI, "_id=" + id, null);
        YYIMDBNotifier.getInstance().notifyFile();
        return count;
    }

    /**
     * 插入或更新单聊会话的扩展设置
     *
     * @param extra
     */
    static void insertOrUpdateChatExtra(YYChatExtra extra) {
        String userid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // The lookup decides between update and insert. The update reuses the same user and chat
        // filter. Listeners are notified on both paths, and the cursor is closed only after the
        // write.
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatExtraDBTable.CONTENT_URI, ChatExtraDBTable.ALL_COLUMNS, "user_id =? and chat_id =? ",
        		new String[]{userid, JUMPHelper.getFullId(extra.getChatId())},null);
        if (cursor.moveToNext()) {
            YYIMDBHandler.getInstance().update(ChatExtraDBTable.CONTENT_URI, extra.toContentValues(), "user_id =? and chat_id =? ",
            		new String[]{userid, JUMPHelper.getFullId(extra.getChatId())});
            YYIMDBNotifier.getInstance().notifyChatExtra();
        } else {
            YYIMDBHandler.getInstance().insert(ChatExtraDBTable.CONTENT_URI, extra.toContentValues());
            YYIMDBNotifier.getInstance().notifyChatExtra();
        }
        cursor.close();
    }

    /**
     * Returns null when the chat has no settings row for this account. Callers such as the
     * recent-chat sort treat a missing row as not pinned.
     */
    static YYChatExtra queryChatExtra(String chatId) {
        String userid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatExtraDBTable.CONTENT_URI, ChatExtraDBTable.ALL_COLUMNS, "user_id =? and chat_id =? ",
        		new String[]{userid, JUMPHelper.getFullId(chatId)},null);
        YYChatExtra chatExtra = null;
        if (cursor.moveToNext()) {
        	chatExtra = new YYChatExtra(cursor);
        }
        cursor.close();
        return chatExtra;
    }

    static void insertOrUpdateChatGroupExtra(YYChatGroupExtra extra) {
        String userid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // Same flow as the single-chat settings upsert, but against the group settings table and
        // its own notification.
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupExtraDBTable.CONTENT_URI, ChatGroupExtraDBTable.ALL_COLUMNS, "user_id =? and chat_id =? ",
        		new String[]{userid, JUMPHelper.getFullId(extra.getChatId())},null);
        if (cursor.moveToNext()) {
            YYIMDBHandler.getInstance().update(ChatGroupExtraDBTable.CONTENT_URI, extra.toContentValues(), "user_id =? and chat_id =? ",
            		new String[]{userid, JUMPHelper.getFullId(extra.getChatId())});
            YYIMDBNotifier.getInstance().notifyChatGroupExtra();
        } else {
            YYIMDBHandler.getInstance().insert(ChatGroupExtraDBTable.CONTENT_URI, extra.toContentValues());
            YYIMDBNotifier.getInstance().notifyChatGroupExtra();
        }
        cursor.close();
    }

    /**
     * Returns null when the group chat has no settings row for the current account.
     */
    static YYChatGroupExtra queryChatGroupExtra(String chatId) {
        String userid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupExtraDBTable.CONTENT_URI, ChatGroupExtraDBTable.ALL_COLUMNS, "user_id =? and chat_id =? ",
        		new String[]{userid, JUMPHelper.getFullId(chatId)},null);
        YYChatGroupExtra chatGroupExtra = null;
        if (cursor.moveToNext()) {
        	chatGroupExtra = new YYChatGroupExtra(cursor);
        }
        cursor.close();
        return chatGroupExtra;
    }

    public static void bulkUpdatePubAccounts(List<YYPubAccount> accounts) {
        String userid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // Each account is upserted on its own, one lookup and one write per entry. A single
        // notification is sent after the loop, even for an empty list.
        for (YYPubAccount account : accounts) {
        	Cursor cursor = YYIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI, PubAccountDBTable.ALL_COLUMNS, "user_id =? and account_id =? ",
        			new String[]{userid, JUMPHelper.getFullId(account.getAccountId())},null);
            if (cursor.moveToNext()) {
            	YYIMDBHandler.getInstance().update(PubAccountDBTable.CONTENT_URI, account.toContentValues(), "user_id =? and account_id =? ",
                new String[]{userid, JUMPHelper.getFullId(account.getAccountId())});
            } else {
               YYIMDBHandler.getInstance().insert(PubAccountDBTable.CONTENT_URI, account.toContentValues());
            }
            cursor.close();
        }
        YYIMDBNotifier.getInstance().notifyPubAccounts();
    }

    /**
     * Returns null when the account id is not stored under the current user.
     */
    public static YYPubAccount queryPubAccount(String accountId) {
        String userid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = YYIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI, PubAccountDBTable.ALL_COLUMNS, "user_id =? and account_id =? ",
                new String[]{userid, JUMPHelper.getFullId(accountId)},null);
        YYPubAccount pubAccount = null;
        if (cursor.moveToNext()) {
        	pubAccount = new YYPubAccount(cursor);
        }
        cursor.close();
        return pubAccount;
    }

    public static List<YYPubAccount> queryPubAccounts() {
        String userid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        // Returns every public account stored for the current user, in no set order. The list is
        // empty, not null, when there are none.
        Cursor cursor = YYIMDBHandler.getInstance().query(PubAccountDBTable.CONTENT_URI, PubAccountDBTable.ALL_COLUMNS, "user_id =? ",
                new String[]{userid},null);
        List<YYPubAccount> pubAccounts = new ArrayList<YYPubAccount>();
        while (cursor.moveToNext()) {
        	pubAccounts.add(new YYPubAccount(cursor));
        }
        cursor.close();
        return pubAccounts;
    }

    public static int deletePubAccount(String id){
        String userid = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        int result = YYIMDBHandler.getInstance().delete(PubAccountDBTable.CONTENT_URI, "user_id =? and account_id =?",
                new String[]{userid, JUMPHelper.getFullId(id)});
        // Listeners are told only when at least one row was removed.
        if (result>0){
            YYIMDBNotifier.getInstance().notifyPubAccounts();
        }
        return result;
    }
    
    /**
     * 动态插入或更新群组信息
     *
     * @param chatGroup
     */
    public static void insertorUpdateChatGroup(YYChatGroup chatGroup, boolean isnotify) {
    	// A null or empty group id makes the whole call do nothing, with no write and no
    	// notification. The lookup key uses the group's own user id, not the session's.
    	if (chatGroup.getChatGroupId() != null && !StringUtils.isEmpty(chatGroup.getChatGroupId())) {
	    	ContentValues value = chatGroup.toContentValue();
	        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupDBTable.CONTENT_URI, ChatGroupDBTable.QUERY_CHATGOURP_INFO_PROJECTION, "chat_group_id=? and jid=?",
	        		new String[]{JUMPHelper.getFullId(chatGroup.getChatGroupId()), JUMPHelper.getFullId(chatGroup.getUserId())}, "_id");
	        // If the first row matches, every row with that group and owner is updated. Otherwise
	        // a new row is inserted.
	        if (cursor.moveToFirst()) {
	        	YYIMDBHandler.getInstance().update(ChatGroupDBTable.CONTENT_URI, value, "chat_group_id=? and jid=?",
	               new String[]{JUMPHelper.getFullId(chatGroup.getChatGroupId()), JUMPHelper.getFullId(chatGroup.getUserId())});
	        } else {
	            YYIMDBHandler.getInstance().insert(ChatGroupDBTable.CONTENT_URI, value);
	        }
	        if (isnotify) {
	        	YYIMDBNotifier.getInstance().notifyChatGroup();
	        }
	        // The cursor stays open through the write and the notification, and is closed here.
	        cursor.close();
    	}
    }
    
    /**
     * 动态插入或更新群成员信息
     *
     * @param chatGroupMember
     */
    public static void insertOrUpdateMember(YYChatGroupMember chatGroupMember, boolean isnotify) {
    	String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
    	ContentValues values = chatGroupMember.toContentValues();
    	String chat_group_id = JUMPHelper.getFullId(chatGroupMember.getChatGroupId());
    	String member_id = JUMPHelper.getFullId(chatGroupMember.getMemberId());
        // The update is tried first, and its row count replaces a separate lookup. Zero rows
        // updated means the member is new, so it is inserted. The two paths send different
        // notifications: inserts carry the group id, updates do not.
        int resultId = YYIMDBHandler.getInstance().update(ChatGroupMemberDBTable.CONTENT_URI, values, "chat_group_id=? and id=? and user_id=?",
                new String[]{chat_group_id, member_id, self_id});
        if (resultId == 0) {
        	YYIMDBHandler.getInstance().insert(ChatGroupMemberDBTable.CONTENT_URI, values);
        	if (isnotify) {
        		YYIMDBNotifier.getInstance().notifyMemberInsert(chatGroupMember.getChatGroupId());
        	}
        } else if (isnotify) {
        	YYIMDBNotifier.getInstance().notifyMember();
        }
    }
    
    /**
     * 判断群成员是否存在
     * @return 存在返回true, 反之亦然
     */
    public static boolean isMemberExist(String memberId, String chatGroupId) {
    	boolean ismemberexist = false;
        String self_id = JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId());
        Cursor cursor = YYIMDBHandler.getInstance().query(ChatGroupMemberDBTable.CONTENT_URI, ChatGroupMemberDBTable.ALL_COLUMNS, "chat_group_id=? and id=? and user_id=?",
        		new String[]{JUMPHelper.getFullId(chatGroupId), JUMPHelper.getFullId(memberId), self_id}, "_id");
        // Any matching row sets the flag. Walking the rest of the cursor does not change the
        // result.
        while (cursor.moveToNext()) {
        	ismemberexist = true;
        }
        cursor.close();
    	return ismemberexist;
    }
    
    static void insertOrUpdateStruct(YYOrgStruct entity) {
    	String selection = "id=? and user_id=?";
        // The lookup filters by the session's user id, but the update below filters by the
        // entity's own user id. The two must match for the update to hit the row that was found.
        Cursor cursor = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.REQUIRED_COLUMNS, selection,
                new String[]{entity.getId(), JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId())}, "id");
        if (null != cursor && cursor.getCount() > 0) {
        	YYIMDBHandler.getInstance().update(OrgStructDBTable.CONTENT_URI, entity.toContentValues(), selection,
            		new String[]{entity.getId(), JUMPHelper.getFullId(entity.getUserId())});
        } else {
            YYIMDBHandler.getInstance().insert(OrgStructDBTable.CONTENT_URI, entity.toContentValues());
        }
        cursor.close();
    }
    
    /**
     * 查询某个部门下的所有成员和部门
     *
     * @param pid
     */
    static List<YYOrgStruct> queryStruct(String pid) {
    	// Two passes share one selection. The first uses is_user "false", the second "true", so
    	// all sub-departments come first and then the people, each group sorted by name.
    	String selection = "user_id=? and pid=? and is_user=?";
        Cursor cursor = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS, selection,
                new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), pid, String.valueOf(false)}, "name");
        List<YYOrgStruct> YYOrgStructs = new ArrayList<YYOrgStruct>();
        while (cursor.moveToNext()) {
            YYOrgStruct entity = new YYOrgStruct(cursor);
            // In the department pass only, the entry with id "1" is skipped.
            if (!entity.getId().equals("1")) { //不显示根节点
                YYOrgStructs.add(entity);
            }
        }
        cursor.close();
        //部门之后追加人员
        cursor = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS, selection,
                new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), pid, String.valueOf(true)}, "name");
        while (cursor.moveToNext()) {
            YYOrgStruct entity = new YYOrgStruct(cursor);
            YYOrgStructs.add(entity);
        }
        cursor.close();
        return YYOrgStructs;
    }
    
    /**
     * 组织结构查询，根据名字或id
     *
     * @param key
     */
    static List<YYOrgStruct> queryStructByKey(String key) {
    	// Matches the key as a substring of either name or id. The same two-pass order is kept:
    	// departments first, then people. Unlike queryStruct, no entry is skipped.
    	String selection = "user_id=? and (name like ? or id like ?) and is_user=?";
        Cursor cursor = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS, selection,
                new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), "%" + key + "%", "%" + key + "%", String.valueOf(false)}, "name");
        List<YYOrgStruct> YYOrgStructs = new ArrayList<YYOrgStruct>();
        while (cursor.moveToNext()) {
            YYOrgStruct entity = new YYOrgStruct(cursor);
            YYOrgStructs.add(entity);
        }
        cursor.close();
        //部门之后追加人员
        cursor = YYIMDBHandler.getInstance().query(OrgStructDBTable.CONTENT_URI, YYOrgStruct.ALL_COLUMNS, selection,
                new String[]{JUMPHelper.getFullId(YYIMSessionManager.getInstance().getUserId()), "%" + key + "%", "%" + key + "%", String.valueOf(true)}, "name");
        while (cursor.moveToNext()) {
            YYOrgStruct entity = new YYOrgStruct(cursor);
            YYOrgStructs.add(entity);
        }
        cursor.close();
        return YYOrgStructs;
    }
    
    
    ///////////////////////////////////////以下为云盘File操作///////////////////////////
    
    static void insertOrUpdateCloudFile(YYCloudFile entity) {
        // A cloud file row is identified by its id, parent directory and parent owner together.
        // The same id under another directory is a separate row.
        String selection = YYCloudFile.ID + "=? and " +  YYCloudFile.PARENTDIRID + "=? and " + YYCloudFile.PARENT_OWNER + "=?";
        Cursor cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI, CloudFileDBTable.ALL_COLUMNS, selection,
                new String[]{entity.getId(), entity.getParentDirId(), entity.getParentOwner()}, "id");
        if (null != cursor && cursor.getCount() > 0) {
            ContentValues values = entity.toContentValue();
            // On update, the local path and UUID are removed from the values, so a server refresh
            // does not overwrite them. A fresh insert keeps the full values.
            if (values.containsKey(YYCloudFile.LOCAL_PATH)){
                values.remove(YYCloudFile.LOCAL_PATH);
            }
            if (values.containsKey(YYCloudFile.UUID)){
                values.remove(YYCloudFile.UUID);
            }
            YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, values, selection,
                    new String[]{entity.getId(), entity.getParentDirId(), entity.getParentOwner()});
        } else {
            YYIMDBHandler.getInstance().insert(CloudFileDBTable.CONTENT_URI, entity.toContentValue());
        }
        // The notification is sent on both the update and the insert path.
        YYIMDBNotifier.getInstance().notifyCloudFile();
        cursor.close();
    }
    
    static List<YYCloudFile> queryCloudFiles(String id, String owner) {
        String selection = YYCloudFile.PARENTDIRID + "=? and " + YYCloudFile.PARENT_OWNER + "=?";
        // Sorted by the directory flag and then by name, both ascending. Which kind lists first
        // depends on the stored flag values.
        String orderby = CloudFileDBTable.tableColumn(YYCloudFile.ISDIR) + "," + CloudFileDBTable.tableColumn(YYCloudFile.NAME);
        Cursor cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI, CloudFileDBTable.ALL_COLUMNS, selection,
                new String[]{id, owner}, orderby);
        List<YYCloudFile> files = new ArrayList<YYCloudFile>();
        while (cursor.moveToNext()) {
            YYCloudFile entity = new YYCloudFile(cursor);
            files.add(entity);
        }
        cursor.close();
        return files;
    }
    
    static List<YYCloudFile> queryCloudDirFiles(String id, String owner){
        // Same listing as queryCloudFiles, restricted to rows flagged IS_DIR and sorted only by
        // name.
        String selection = YYCloudFile.PARENTDIRID + "=? and " + YYCloudFile.ISDIR + " =? and " + YYCloudFile.PARENT_OWNER + " =?";
        String orderby = CloudFileDBTable.tableColumn(YYCloudFile.NAME);
        Cursor cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI, CloudFileDBTable.ALL_COLUMNS, selection,
               new String[]{id, String.valueOf(YYCloudFile.IS_DIR), owner}, orderby);
        List<YYCloudFile> files = new ArrayList<YYCloudFile>();
        while(cursor.moveToNext()){
            YYCloudFile entity = new YYCloudFile(cursor);
            files.add(entity);
        }
        cursor.close();
        return files;
    }
    
    static YYCloudFile queryCloudFile(String id, String owner) {
    	// The parent directory is not part of this key. If the id appears under several
    	// directories, the first row returned is used.
    	String selection = YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =?";
        Cursor cursor = YYIMDBHandler.getInstance().query(CloudFileDBTable.CONTENT_URI, CloudFileDBTable.ALL_COLUMNS, selection,
                new String[]{id, owner}, null);
        YYCloudFile entity = null;
        if (cursor.moveToNext()){
            entity = new YYCloudFile(cursor);
        }
        cursor.close();
        return entity;
    }
    
    static void deleteCloudFile(String id, String pid, String owner){
        String selection = YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID +" =? and " +  YYCloudFile.ID + "=? ";
        // Listeners are told only when a row was actually deleted.
        int results = YYIMDBHandler.getInstance().delete(CloudFileDBTable.CONTENT_URI, selection, new String[]{owner, pid, id});
        if (results != 0){
            YYIMDBNotifier.getInstance().notifyCloudFile();
        }
    }
    
    static int updateCloudDirFile(String id, String owner, ContentValues values){
        // Matches on id and owner in any directory. No notification is sent, so callers must
        // trigger any refresh themselves.
        return YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, values, YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =?", new String[]{id, owner});
    }

    static int updateCloudFile(String attachid, String dirid, String owner, ContentValues values){
        // Matches exactly one location: id, owner and parent directory. No notification follows.
        return YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, values, YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID + " =?", new String[]{attachid, owner, dirid});
    }

    static int updateCloudFile(YYCloudFile file, String id){
        ContentValues values = new ContentValues();
        values.put(YYCloudFile.PARENTDIRID, id);
        // Moves the file by setting its parent directory to id. The row is found through the
        // file's current parent directory. The passed object keeps its old parent id.
        return YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, values, YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID + " =?", new String[]{file.getId(), file.getParentOwner(), file.getParentDirId()});
    }

    static int updateCloudFile(String id, String dirid, String owner, String localpath){
        ContentValues values = new ContentValues();
        values.put(YYCloudFile.LOCAL_PATH, localpath);
        // Stores only the local path for the matching row. Listeners are told only when a row
        // changed.
        int results = YYIMDBHandler.getInstance().update(CloudFileDBTable.CONTENT_URI, values, YYCloudFile.ID + "=? and " + YYCloudFile.PARENT_OWNER + " =? and " + YYCloudFile.PARENTDIRID + " =?", new String[]{id, owner, dirid});
        if (results > 0){
            YYIMDBNotifier.getInstance().notifyCloudFile();
        }
        return results;
    }

    static void deleteBelongToCloudDirFile(String id, String owner){
        // Removes the id under this owner in every directory, not just one. Listeners are always
        // notified.
        YYIMDBHandler.getInstance().delete(CloudFileDBTable.CONTENT_URI, YYCloudFile.ID + " =? and " + YYCloudFile.PARENT_OWNER + " =?", new String[]{id, owner});
        YYIMDBNotifier.getInstance().notifyCloudFile();
    }
    
    
    ////////////////////////////////////文件HTTP相关操作////////////////////////////

    /**
     * 查询当前uuid对应的文件地址信息
     * @return
     */
    public static YYFileHttpEntity queryFileHttp(String id) {
    	 // Rows are looked up by the ID column. When nothing matches, null is returned.
    	 Cursor cursor = YYIMDBHandler.getInstance().query(FileHttpDBTable.CONTENT_URI, FileHttpDBTable.ALL_COLUMNS, "ID=?", new String[]{id}, null);
    	 YYFileHttpEntity entity;
    	 if (cursor.moveToNext()) {
    		 entity = new YYFileHttpEntity(cursor);
         } else {
        	 entity = null;
         }
    	 cursor.close();
         return entity;
     }

    /**
     * 更新相关文件的路径
     * @param values
     * @return
     */
    public static int updateFileHttp(ContentValues values) {
        // The values must hold a String under "ID". That one value both selects the row and is
        // written back. The trailing tab in the selection is only whitespace in the SQL.
        return YYIMDBHandler.getInstance().update(FileHttpDBTable.CONTENT_URI, values, "ID=?\t", new String[]{(String) values.get("ID")});
    }
    
    
    /**
     * 插入或者更新URL基本信息
     *
     * @param entity
     */
    public static void insertOrUpdateFileHttp(YYFileHttpEntity entity) {
        // Existence is checked through queryFileHttp with the entity's uuid, which is matched
        // against the ID column. Neither branch sends a notification.
        if(queryFileHttp(entity.getUuid())!=null){
            YYIMDBHandler.getInstance().update(FileHttpDBTable.CONTENT_URI, entity.toContentValues(), "ID=?\t", new String[]{entity.getUuid()});
        }else{
            YYIMDBHandler.getInstance().insert(FileHttpDBTable.CONTENT_URI, entity.toContentValues());
        }
    }
}
