/*
 * Static helpers for IM identifiers, file URLs, time labels and app state. Most id helpers build
 * or take apart JIDs of the form name.appKey.etpKey@domain, and they read the namespace and server
 * names from the chat manager's current settings each time, so the settings must be loaded first.
 * processUserId, processChatGroupId and processPubAccountId return full JIDs unchanged and
 * otherwise call the matching produce method. Those methods differ only in the domain: the IM
 * server, the group prefix plus the server, or "pubaccount" plus the server. getFullId and
 * getBareId give the lowercased keys used for storing and looking up users and roster entries.
 */
package com.galnovex.sns.im.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.core.YYIMSettings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jump.util.StringUtils;

public class JUMPHelper {

    /**
     * 合并jid和对应的服务名称
     * 
     * @param jid
     * @param JUMPServerName
     * @return
     * @see
     */
    public static String uniteJidAndServer(String jid, String JUMPServerName) {
        // When either part is empty the result is null, not a partial string.
        String ret = null;
        if (!TextUtils.isEmpty(jid) && !TextUtils.isEmpty(JUMPServerName)) {
            ret = jid + "@" + JUMPServerName;
        }
        return ret;
    }

    /**
     * 根据服务连接的前缀判断是否为群JID
     * 
     * @param jid
     * @return
     * @see
     */
    public static boolean isGroupChat(String jid) {
        String domain = StringUtils.parseServer(jid);
        // 设置群JID规则
        String prefix = YYIMChatManager.getInstance().getYmSettings().getChatGroupDomainPrefix();
        return !TextUtils.isEmpty(domain) && domain.startsWith(prefix);
    }

    /**
     * 判断是否为本人
     * 
     * @param from
     * @return
     * @see
     */
    public static boolean isOwn(String from) {
        boolean match = false;
        if (!TextUtils.isEmpty(from)) {
            String userId = YYIMSessionManager.getInstance().getUserId();
            // Only the name before "@" is compared, case-sensitively, so "alice@im/res" matches
            // the session id "alice".
            String fromName = StringUtils.parseBareName(from);
            match = fromName.equals(userId);
        }
        return match;
    }

    /**
     * 判断Id是否为系统通知Id
     * 
     * @param id
     *            IM或者admin
     * @return
     * @see
     */
    public static boolean isSystemChat(String id) {
        // The system id must equal the whole id, ignoring case; the multi-push id only has to
        // match the name part.
        return CommonConstants.ID_SYSTEM_MESSAGE.equalsIgnoreCase(id)
                || CommonConstants.ID_MULTI_SYSTEM_MESSAGE.equalsIgnoreCase(StringUtils
                        .parseBareName(id));
    }

    /**
     * 判断Id是否为系统多推送id
     *
     * @param id
     *            IM或者admin
     * @return
     * @see
     */
    public static boolean isMultiPushSystemChat(String id) {
        return CommonConstants.ID_MULTI_SYSTEM_MESSAGE.equalsIgnoreCase(StringUtils
                .parseBareName(id));
    }

    /**
     * 将文件在文件服务器上的键值转换为完整的下载路径
     * 
     * @param fileKey
     * @return
     * @see
     */
    public static String getFullFilePath(String fileKey) {
        String filePath = fileKey;
        // Empty keys become null, and absolute URLs are returned unchanged. Any other key k1
        // becomes fileServer/etpKey/appKey/download?attachId=k1; note that etpKey comes before
        // appKey.
        if (TextUtils.isEmpty(filePath)) {
            filePath = null;
        } else if (!isAbsoluteUrl(filePath)) {
            String etpKey = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
            String appKey = YYIMChatManager.getInstance().getYmSettings().getAppKey();
            String fileServer = YYIMChatManager.getInstance().getYmSettings().getFileServer();
            String prefix = fileServer + "/" + etpKey + "/" + appKey + "/download";

            filePath = prefix +
                    "?attachId=" + fileKey;
        }
        return filePath;
    }

    /**
     * 判断url地址是否为绝对URL
     * 
     * @param url
     * @return
     * @see
     */
    public static boolean isAbsoluteUrl(String url) {
        boolean flag = false;
        if (!TextUtils.isEmpty(url)) {
            // The scheme may appear anywhere in the string, not only at the start.
            if (url.contains("http://")) {
                flag = true;
            } else if (url.contains("https://")) {
                flag = true;
            } else if (url.contains("ftp://")) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 根据时间戳，获取时间（年-月-日 时：分）
     * 
     * @param date
     * @return
     * @see
     */
    public static String getTime(long date) {
        // The year is two digits.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(date));
    }

    /**
     * 获取小时和分钟(时:分)
     * 
     * @param date
     * @return
     * @see
     */
    public static String getHourAndMin(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(new Date(date));
    }

    /**
     * 获取月和天(月-日)
     * 
     * @param date
     * @return
     * @see
     */
    public static String getMonthAndDay(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return sdf.format(new Date(date));
    }

    /**
     * 获取包含月、日、时、分等信息的最终显示时间
     * 
     * @param timestamp
     * @return
     * @see
     */
    public static String getChatTime(long timestamp) {
        // Year and day of year are subtracted: a difference of 0, 1 or 2 days gets the today,
        // yesterday or day-before label with HH:mm, and any other difference, as across a new
        // year, shows MM-dd.
        String result = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyDDD", Locale.getDefault());

        Date today = new Date(System.currentTimeMillis());
        Date otherDay = new Date(timestamp);

        // A future timestamp gives a negative difference and so falls to the MM-dd default.
        int dayDiff = Integer.parseInt(sdf.format(today))
                - Integer.parseInt(sdf.format(otherDay));

        switch (dayDiff) {
            case 0:
                result = "今天 " + JUMPHelper.getHourAndMin(timestamp);
                break;
            case 1:
                result = "昨天 " + JUMPHelper.getHourAndMin(timestamp);
                break;
            case 2:
                result = "前天 " + JUMPHelper.getHourAndMin(timestamp);
                break;

            default:
                result = JUMPHelper
                        .getMonthAndDay(timestamp);
                break;
        }
        return result;
    }

    /**
     * 获取用户云盘的缩写存放的名字
     * 
     * @param name
     * @return
     * @see
     */
    public static String getCloudDiskOwner(String name) {
        String ret = "";
        // The public owner maps to "appKey.etpKey" and the personal owner to "". Any other name is
        // treated as a group id and widened to a group JID.
        if (CommonConstants.CLOUD_DISK_PUB_OWNER.equals(name)) {
            YYIMSettings settings = YYIMChatManager.getInstance().getYmSettings();
            ret = settings.getAppKey() + "."
                    + settings.getEtpKey();
        } else if (CommonConstants.CLOUD_DISK_PERSON_OWNER.equals(name)) {
            ret = "";
        } else {
            ret = JUMPHelper.processChatGroupId(name);
        }
        return ret;
    }

    /**
     * 将云盘所有者转换为对应的常量或群Id
     * 
     * @param owner
     * @return
     */
    public static String getOwnerConstant(String owner) {
        String ret = "";
        YYIMSettings settings = YYIMChatManager.getInstance().getYmSettings();
        String appkey = settings.getAppKey() + "."
                + settings.getEtpKey();
        // owner must be non-null, because equals is called on it before the empty check. The
        // namespace maps to the public constant and an empty value to the personal one. Anything
        // else is cut by getBareId, so a group JID becomes the lowercased text before its first
        // dot.
        if (owner.equals(appkey)) {
            ret = CommonConstants.CLOUD_DISK_PUB_OWNER;
        } else if (TextUtils.isEmpty(owner)) {
            ret = CommonConstants.CLOUD_DISK_PERSON_OWNER;
        } else {
            ret = JUMPHelper.getBareId(owner);
        }
        return ret;
    }

    /**
     * 应用是否在前台运行
     * 
     * @param context
     * @return
     * @see
     */
    public static boolean isAppRunningForeground(Context context) {
        String packageName = context.getPackageName();
        ActivityManager activityManager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
            .getRunningTasks(1);
        // Only the base activity of the single top task is compared with this package name.
        if (packageName.equalsIgnoreCase(tasksInfo.get(0).baseActivity
                .getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 返回最前面的activity的名字
     * 
     * @param context
     * @return
     */
    public static String getTopActivityName(Context context) {
        String activityName = "";
        ActivityManager activityManager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                .getRunningTasks(1);
        // Takes element 0, so the task list must not be empty.
        ActivityManager.RunningTaskInfo topTask = runningTaskInfos
                .get(0);
        activityName = topTask.topActivity.getClassName();
        return activityName;
    }

    /**
     * 通过userid获取jid
     * 
     * @param userId
     * @return
     */
    public static String produceJidFromCustomer(String userId) {
        YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
        // With appKey "a", etpKey "e" and IM server "im", the user "bob" becomes "bob.a.e@im".
        String bareId = userId + "."
                + ymSettings.getAppKey() + "."
                + ymSettings.getEtpKey();
        String JUMPServerName = ymSettings.getImServerName();
        return JUMPHelper.uniteJidAndServer(bareId, JUMPServerName);
    }

    /**
     * 通过群id获取群jid
     * 
     * @param userId
     * @return
     */
    public static String produceGroupJidFromCustomer(String userId) {
        YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
        String bareId = userId + "."
                + ymSettings.getAppKey() + "."
                + ymSettings.getEtpKey();
        String JUMPServerName = ymSettings.getChatGroupDomainPrefix() + "."
                + ymSettings.getImServerName();
        return JUMPHelper.uniteJidAndServer(bareId, JUMPServerName);
    }

    public static String processPubAccountId(String jid) {
        if (!isFullJid(jid)) {
            return JUMPHelper.producePubAccountJidFromCustomer(jid);
        }
        return jid;
    }

    public static String producePubAccountJidFromCustomer(String userId) {
        YYIMSettings ymSettings = YYIMChatManager.getInstance().getYmSettings();
        String bareId = userId + "."
                + ymSettings.getAppKey() + "."
                + ymSettings.getEtpKey();
        String JUMPServerName = "pubaccount" + "."
                + ymSettings.getImServerName();
        return JUMPHelper.uniteJidAndServer(bareId, JUMPServerName);
    }

    public static boolean isPubAccountJid(String jid) {
        if (TextUtils.isEmpty(jid)) {
            return false;
        }
        String serverId = StringUtils.parseServer(jid);
        // The domain only needs to contain "pubaccount", not equal the public-account domain.
        return serverId.contains("pubaccount");
    }

    /**
     * 将秒数转换为时长格式（分:秒 或 时:分:秒）
     * 
     * @param time
     * @see
     */
    public static String getTimeFromSec(long time) {
        String ret = "";
        // Under an hour the result is mm:ss, so 75 seconds gives "01:15". Otherwise it is
        // hh:mm:ss, so 3725 seconds gives 62 minutes, that is 1 hour and 2 minutes, and
        // "01:02:05". Hours above 99 print all their digits.
        long min = time / 60;
        if (min < 60) {
            long sec = time % 60;
            ret = (min < 10 ? ("0" + min) : min) + ":"
                    + (sec < 10 ? ("0" + sec) : sec);
        } else {
            long hour = min / 60;
            min = min % 60;
            long sec = time % 60;
            ret = (hour < 10 ? ("0" + hour) : hour) + ":"
                    + (min < 10 ? ("0" + min) : min) + ":"
                    + (sec < 10 ? ("0" + sec) : sec);
        }
        return ret;
    }

    /**
     * 对用户ID进行处理（主要是处理成完整的JID）
     * 
     * @param userId
     * @return
     * @see
     */
    public static String processUserId(String userId) {
        if (!isFullJid(userId)) {
            userId = produceJidFromCustomer(userId);
        }
        return userId;
    }

    public static String processChatGroupId(String groupId) {
        if (!isFullJid(groupId)) {
            groupId = produceGroupJidFromCustomer(groupId);
        }
        return groupId;
    }

    /**
     * 是不是一个全JID
     * 
     * @param id
     * @return
     * @see
     */
    public static boolean isFullJid(String id) {
        // A full JID needs both a non-empty name part and a non-empty server part, so a bare "bob"
        // is not one.
        return StringUtils.parseName(id).length() > 0
                && StringUtils.parseServer(id).length() > 0;
    }

    /**
     * 获取带appKey.etpKey后缀的完整Id（小写）
     * 
     * @return
     * @see
     */
    public static String getFullId(String id) {
        String ids = null;
        // A null id gives null.
        if (id == null) {
            return ids;
        }
        YYIMSettings settings = YYIMChatManager.getInstance().getYmSettings();
        String namespace = settings.getAppKey() + "."
                + settings.getEtpKey();
        // When the namespace is already in the id, only the lowercased name part is returned,
        // without domain or resource. For example, "Bob.a.e@im/x" gives "bob.a.e".
        if (id.contains(namespace)) {
            return StringUtils.parseName(id).toLowerCase(Locale.getDefault());
        }
        String resource = StringUtils.parseResource(id);
        // With no resource the namespace is appended and the whole id lowercased, so "Bob" gives
        // "bob.a.e". With a resource, the bare part gets the namespace and is lowercased, and the
        // resource is appended after "/" with its case kept.
        if (TextUtils.isEmpty(resource)) {
            ids = id + "." + namespace;
            ids = ids.toLowerCase(Locale.getDefault());
        } else if (!isAnonymousId(id)) {
            ids = StringUtils.parseBareAddress(id);
            ids += "." + namespace;
            ids = ids.toLowerCase(Locale.getDefault());
            ids = ids + "/" + resource;
        } else {
            // 匿名用户保持原样
            ids = id;
        }

        return ids;
    }


    /**
     * 获取id中第一个"."之前的部分（小写）
     * @param id
     * @return
     */
    public static String getBareId(String id){
        if (!TextUtils.isEmpty(id)) {
            // "Bob.a.e@im" gives "bob". When there is no dot, or the dot is the first character,
            // the whole id is lowercased instead.
            int i = id.indexOf(".");
            if (i > 0) {
                id = id.substring(0, i).toLowerCase(Locale.getDefault());
            } else {
                id = id.toLowerCase(Locale.getDefault());
            }
        }
        return id;
    }


    /**
     * 是不是匿名用户
     *
     * @param id
     * @return
     * @see
     */
    public static boolean isAnonymousId(String id) {
        String resource = StringUtils.parseResource(id);
        // An id is anonymous exactly when its resource equals the anonymous constant.
        return CommonConstants.ID_ANONYMOUS_RES.equals(resource);
    }

    /**
     * 对匿名用户进行处理
     * @param jid
     */
    public static String processAnonyousUser(String jid){
        if(isAnonymousId(jid)){
            // Keeps the text before the first "/", adds the configured IM server, and appends
            // "/ANONYMOUS". A slash at index 0 leaves the jid unchanged.
            int index = jid.indexOf("/");
            if(index > 0){
                String server = YYIMChatManager.getInstance().getYmSettings().getImServerName();
                jid = JUMPHelper.uniteJidAndServer(jid.subSequence(0, index).toString(), server) + "/ANONYMOUS";
            }
        }
        return jid;
    }


    /**
     * 检测客户端
     * @param res
     * @return
     */
    public static int parseClient(String res){
        // The checks run in order, so a string holding "android" returns 0 even if it also holds
        // "ios". A string matching none of the checks also returns 0. "pc" may appear anywhere,
        // but "desktop" must match exactly, and res must be non-null.
        int client = 0;
        if(res.contains("android")){
            client = 0;
        }else if(res.contains("ios")){
            client = 1;
        }else if(res.contains("web")){
            client = 2;
        }else if(res.contains("pc") || res.equals("desktop")){
            client = 3;
        }
        return client;
    }
}
