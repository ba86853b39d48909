/*
 * Batches database-change signals into broadcasts that stay inside the app. Callers set an
 * action's flag in notifyMap or store a Serializable payload in paramNotifyMap. A daemon Timer
 * started by the constructor sends one broadcast every 100 ms for each set flag and each pending
 * payload, clearing each one as it goes. Repeated marks within one interval therefore produce a
 * single broadcast, and for a payload only the latest value is sent. Message inserts also
 * broadcast at once, with the message attached.
 */
package com.galnovex.sns.im.core;

import android.content.Intent;

import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.util.JUMPHelper;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DB通知器
 * 
 *
 */
public class YYIMDBNotifier {
    
    public static final String FILE_CHANGE = "com.galnovex.sns.im.provider.File";
    public static final String MESSAGE_CHANGE = "com.galnovex.sns.im.provider.Chats";
    public static final String MESSAGE_ADD = "com.galnovex.sns.im.provider.Chats.INSERT";
    public static final String MESSAGE_UPDATE = "com.galnovex.sns.im.provider.Chats.UPDATE";
    public static final String MEMBER_CHANGE = "com.galnovex.sns.im.provider.Member";
    public static final String MEMBER_ADD = "com.galnovex.sns.im.provider.Member.INSERT";
    public static final String MEMBER_DEL = "com.galnovex.sns.im.provider.Member.DEL";
    public static final String CHAT_GROUP_CHANGE = "com.galnovex.sns.im.provider.chatgroup";
    public static final String ROSTER_CHANGE = "com.galnovex.sns.im.provider.Roster";
    public static final String USER_CHANGE = "com.galnovex.sns.im.provider.user";
    public static final String ROSTER_INVITE_CHANGE = "com.galnovex.sns.im.provider.RosterInvite";
    public static final String CHAT_EXTRA_CHANGE = "com.galnovex.sns.im.provider.ChatExtra";
    public static final String CHAT_GROUP_EXTRA_CHANGE = "com.galnovex.sns.im.provider.chatgroup";
    public static final String PUB_ACCOUNT_CHANGE = "com.galnovex.sns.im.provider.PubAccount";
    public static final String CLOUD_FILE_CHANGE = "com.galnovex.sns.im.provider.CloudFile";
    
    /**
     * Maps an action to its pending flag; once added, an action stays in the map with the value
     * false.
     */
    private ConcurrentHashMap<String, Boolean> notifyMap = new ConcurrentHashMap<String, Boolean>();
    /**
     * Holds the latest payload for each action; ConcurrentHashMap rejects null values, so a null
     * groupId throws NullPointerException.
     */
    private ConcurrentHashMap<String, Serializable> paramNotifyMap = new ConcurrentHashMap<String, Serializable>();
    
    private static YYIMDBNotifier instance = new YYIMDBNotifier();

    private YYIMDBNotifier() {
        init();
        // A daemon thread does not keep the process alive; an exception that escapes run ends the
        // Timer, and no batched broadcast is sent after that.
        Timer timer = new Timer(true);
        // The first pass runs at once, and later passes follow 100 ms after the previous one ends;
        // a pass touches the app context only if something is pending.
        timer.schedule(new TimerTask() {
            public void run() {
                // The iterator is weakly consistent, so a key added mid-pass, such as
                // MESSAGE_UPDATE, is handled now or on the next tick.
                Iterator<String> itrString = notifyMap.keySet().iterator();
                while (itrString.hasNext()) {
                    String uri = itrString.next();
                    // Cleared only if still set, before the broadcast, so a set made meanwhile is
                    // sent on the next tick.
                    if (notifyMap.replace(uri, true, false)) {
                        sendBroadcast(uri);
                    }
                }
                itrString = paramNotifyMap.keySet().iterator();
                while (itrString.hasNext()) {
                    String uri = itrString.next();
                    Serializable param = paramNotifyMap.get(uri);
                    sendBroadcast(uri, param);
                    // Removed only if unchanged, so a newer payload is sent on the next tick.
                    paramNotifyMap.remove(uri, param);
                }
            }
        }, 0, 100L);
    }

    /**
     * MESSAGE_UPDATE is not seeded here; it enters the map the first time notifyMessageUpdate
     * runs.
     */
    private void init() {
        notifyMap.put(YYIMDBNotifier.FILE_CHANGE, false);
        notifyMap.put(YYIMDBNotifier.MEMBER_CHANGE, false);
        notifyMap.put(YYIMDBNotifier.MESSAGE_CHANGE, false);
        notifyMap.put(YYIMDBNotifier.CHAT_GROUP_CHANGE, false);
        notifyMap.put(YYIMDBNotifier.ROSTER_CHANGE, false);
        notifyMap.put(YYIMDBNotifier.USER_CHANGE, false);
        notifyMap.put(YYIMDBNotifier.ROSTER_INVITE_CHANGE, false);
        notifyMap.put(YYIMDBNotifier.CHAT_EXTRA_CHANGE, false);
        notifyMap.put(YYIMDBNotifier.CHAT_GROUP_EXTRA_CHANGE, false);
        notifyMap.put(YYIMDBNotifier.PUB_ACCOUNT_CHANGE, false);
        notifyMap.put(YYIMDBNotifier.CLOUD_FILE_CHANGE, false);
    }

    public synchronized static YYIMDBNotifier getInstance() {
        return instance;
    }

    public void notifyMessage() {
        notifyMap.put(YYIMDBNotifier.MESSAGE_CHANGE, true);
      
    }
    
    /**
     * Broadcasts on the caller's thread, putting the message under the bare id of its recipient if
     * it was sent and of its sender otherwise.
     */
    public void notifyMessageInsert(YYMessage message) {
        notifyMessage();
        Intent intent = new Intent(MESSAGE_ADD);
        if(message.getDirection() == YYMessage.DIRECTION_SEND){
            intent.putExtra(JUMPHelper.getBareId(message.getToId()), message);
        }
        else{
            intent.putExtra(JUMPHelper.getBareId(message.getFromId()), message);
        }
        intent.setPackage(YYIMChat.getInstance().getAppContext().getPackageName());
        YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
    }
    
    /**
     * Sets two flags, so the next tick sends both a MESSAGE_CHANGE and a MESSAGE_UPDATE broadcast.
     */
    public void notifyMessageUpdate() {
        notifyMessage();
        notifyMap.put(YYIMDBNotifier.MESSAGE_UPDATE, true);
    }
    
    public void notifyFile() {
        notifyMap.put(YYIMDBNotifier.FILE_CHANGE, true);
    }
    
    public void notifyMember() {
        notifyMap.put(YYIMDBNotifier.MEMBER_CHANGE, true);
    }
    
    /**
     * If two inserts fall within one interval, only the later groupId is sent.
     */
    public void notifyMemberInsert(String groupId){
        paramNotifyMap.put(YYIMDBNotifier.MEMBER_ADD, groupId);
        notifyMember();
    }
    
    public void notifyMemberDel(String groupId){
        paramNotifyMap.put(YYIMDBNotifier.MEMBER_DEL, groupId);
        notifyMember();
    }
    
    public void notifyChatGroup() {
        notifyMap.put(YYIMDBNotifier.CHAT_GROUP_CHANGE, true);
    }

    public void notifyRoster() {
        notifyMap.put(YYIMDBNotifier.ROSTER_CHANGE, true);
    }
    
    public void notifyUser() {
        notifyMap.put(YYIMDBNotifier.USER_CHANGE, true);
    }

    public void notifyChatExtra() {
        notifyMap.put(YYIMDBNotifier.CHAT_EXTRA_CHANGE, true);
    }
    
    /**
     * CHAT_GROUP_EXTRA_CHANGE has the same string as CHAT_GROUP_CHANGE, so this call and
     * notifyChatGroup set one flag and send one action.
     */
    public void notifyChatGroupExtra() {
        notifyMap.put(YYIMDBNotifier.CHAT_GROUP_EXTRA_CHANGE, true);
    }
    
    public void notifyPubAccounts() {
        notifyMap.put(YYIMDBNotifier.PUB_ACCOUNT_CHANGE, true);
    }
    
    public void notifyCloudFile() {
        notifyMap.put(YYIMDBNotifier.CLOUD_FILE_CHANGE, true);
    }
    
    public void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(YYIMChat.getInstance().getAppContext().getPackageName());
        YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
    }

    /**
     * The extra's key is the action string itself.
     */
    public void sendBroadcast(String action,Serializable param) {
        Intent intent = new Intent(action);
        intent.putExtra(action,param);
        intent.setPackage(YYIMChat.getInstance().getAppContext().getPackageName());
        YYIMChat.getInstance().getAppContext().sendBroadcast(intent);
    }
}
