/*
 * Reads and writes the IM client's settings through the YYIMPreferenceConfig singleton, so each
 * value survives between runs and every call goes back to storage rather than to fields of this
 * object. The notification switches and the ring Uri are stored under keys that end with the
 * current session user's id, so each user who logs in on the device keeps their own values. All
 * other keys are shared by everyone. The app key and enterprise key are looked up with a custom
 * value first and a base value second. The notify listener is the one setting kept only in memory
 * on this instance.
 */
package com.galnovex.sns.im.core;

import android.net.Uri;
import android.text.TextUtils;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.util.message.YYMessageNotifyListener;

/**
 * IM 配置类：设置修改、默认值
 */
public class YYIMSettings {
    /* 消息提示监听器 */
    private YYMessageNotifyListener messageNotifyListener;

    public YYIMSettings() {
    }

    /**
     * Builds "account.app.etp" from the resolved keys, so "alice" with app key "a1" and enterprise
     * key "e1" gives "alice.a1.e1".
     */
    String getFullAccount(String account){
        String etp = getEtpKey();
        String app = getAppKey();
        // If either key is not resolved, or the account itself is null or empty, the account comes
        // back unchanged and gets no suffix.
        if( TextUtils.isEmpty(etp) || TextUtils.isEmpty(app)
                || TextUtils.isEmpty(account)){
            return account;
        }
        return account+"."+app+"."+etp;
    }

    /**
     * 获取消息提示音Uri
     * @return
     */
    public Uri getNewmsgRingUri(){
        // The key is "NEWMSG_RINGURI_" followed by the user id, so switching the session user
        // switches which stored Uri is read.
        String userId = YYIMSessionManager.getInstance().getUserId();
        String uriStr = YYIMPreferenceConfig.getInstance().getString("NEWMSG_RINGURI_"+userId, "");
        // A value that was never set, or was saved as an empty string, reads as "no custom tone"
        // and returns null instead of an empty Uri.
        if(TextUtils.isEmpty(uriStr)) {
            return null;
        } else {
            return Uri.parse(uriStr);
        }
    }

    /**
     * 设置消息提示音Uri
     * @param uriStr
     */
    public void setNewmsgRingUri(String uriStr){
        String userId = YYIMSessionManager.getInstance().getUserId();
        // Passing an empty string here makes getNewmsgRingUri return null again.
        YYIMPreferenceConfig.getInstance().setString("NEWMSG_RINGURI_"+userId, uriStr);
    }

    public int getAppVersion() {
        // Returns -1 until setAppVersion has stored a code, so a caller can use -1 to tell that no
        // version has been recorded.
        return YYIMPreferenceConfig.getInstance().getInt("APP_VERSION", -1);
    }

    public void setAppVersion(int versionCode){
        YYIMPreferenceConfig.getInstance().setInt("APP_VERSION", versionCode);
    }

    public boolean isNewmsgRemind(){
        String userId = YYIMSessionManager.getInstance().getUserId();
        // Reminders default to on for a user who never changed them; vibration, ring mode and
        // preview below use the same true default.
        return YYIMPreferenceConfig.getInstance().getBoolean("NEWMSG_REMIND_"+userId, true);
    }

    /**
     * 是否提醒：设置开启或关闭 消息提醒
     * @param isNewmsgRemind
     */
    public void setNewmsgRemind(boolean isNewmsgRemind){
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("NEWMSG_REMIND_"+userId, isNewmsgRemind);
    }

    /**
     * 是否震动
     * @return
     */
    public boolean isNewmsgVibration(){
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("NEWMSG_VIBRATION_"+userId, true);
    }

    /**
     * 设置是否震动：设置开启或关闭 震动提醒
     * @param isNewmsgVibration
     */
    public void setNewmsgVibration(boolean isNewmsgVibration){
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("NEWMSG_VIBRATION_"+userId, isNewmsgVibration);
    }

    /**
     * 是否响铃模式
     * @return
     */
    public boolean isNewmsgRingmode(){
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("SETTING_RINGMODE_"+userId, true);
    }

    /**
     * 设置响铃模式
     * @param isNewmsgRingmode
     */
    public void setNewmsgRingmode(boolean isNewmsgRingmode){
        // The key is built from the same getUserId() value as the other setters, so it matches the
        // one isNewmsgRingmode reads.
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("SETTING_RINGMODE_"+userId, isNewmsgRingmode);
    }

    /**
     * 是否预览
     * @return
     */
    public boolean isNewmsgPreview(){
        String userId = YYIMSessionManager.getInstance().getUserId();
        return YYIMPreferenceConfig.getInstance().getBoolean("NEWMSG_PREVIEW_"+userId, true);
    }

    /**
     * 设置是否预览：设置开启或关闭 预览
     * @param isNewmsgPreview
     */
    public void setNewmsgPreview(boolean isNewmsgPreview){
        String userId = YYIMSessionManager.getInstance().getUserId();
        YYIMPreferenceConfig.getInstance().setBoolean("NEWMSG_PREVIEW_"+userId, isNewmsgPreview);
    }

    /**
     * 设置appkey和租户id，以"appkey.etpkey"格式
     * @param id
     */
    public void setCustomAppAndEtpkey(String id) {
        // The dot is escaped because split takes a regex. "a1.e1" stores app "a1" and enterprise
        // "e1"; "a1.e1.x" ignores "x".
        String[] s = id.split("\\.");
        // With fewer than two parts, as for "a1" or "a1." (split drops trailing empty strings),
        // nothing is stored and the old keys remain. ".e1" does pass and stores an empty app key.
        if (s.length >= 2) {
            setCustomAppkey(s[0]);
            setCustomEtpkey(s[1]);
        }
    }

    /**
     * 设置租户id
     * @param etpkey
     */
    public void setCustomEtpkey(String etpkey) {
        YYIMPreferenceConfig.getInstance().setString("CUSTOM_ETPKEY", etpkey);
    }

    public String getCustomEtpkey() {
        return YYIMPreferenceConfig.getInstance().getString("CUSTOM_ETPKEY", "");
    }

    /**
     * 设置应用id
     * @param appkey
     */
    public void setCustomAppkey(String appkey) {
        YYIMPreferenceConfig.getInstance().setString("CUSTOM_APPKEY", appkey);
    }

    public String getCustomAppkey() {
        return YYIMPreferenceConfig.getInstance().getString("CUSTOM_APPKEY", "");
    }

    public void setAppIdentify(String appidentify) {
        YYIMPreferenceConfig.getInstance().setString("APP_IDENTIFY", appidentify);
    }

    public String getAppIdentify() {
        return YYIMPreferenceConfig.getInstance().getString("APP_IDENTIFY", "");
    }

    /**
     * 设置公司标识
     * @param companyIdentifer
     */
    public void setCompanyIdentifer(String companyIdentifer) {
        YYIMPreferenceConfig.getInstance().setString("COMPANY_IDENTIFER", companyIdentifer);
    }

    public String getCompanyIdentifer() {
        return YYIMPreferenceConfig.getInstance().getString("COMPANY_IDENTIFER", "");
    }

    public void setAppkeyTemp(String appkeyTemp) {
        YYIMPreferenceConfig.getInstance().setString("APPKEY_TEMP", appkeyTemp);
    }

    public String getAppkeyTemp() {
        return YYIMPreferenceConfig.getInstance().getString("APPKEY_TEMP", "");
    }

    public String getEtpKey() {
        String tempEtpkey = getCustomEtpkey();
        // A non-empty custom enterprise key wins. Storing "" as the custom value makes this fall
        // back to "ETP_KEY", which this class never writes.
        return !TextUtils.isEmpty(tempEtpkey) ? tempEtpkey: YYIMPreferenceConfig.getInstance().getString("ETP_KEY", "");
    }

    public String getAppKey() {
        String appKey = getCustomAppkey();
        // The app key resolves the same way: the custom value first, then the base "APP_KEY"
        // entry.
        return !TextUtils.isEmpty(appKey) ? appKey: YYIMPreferenceConfig.getInstance().getString("APP_KEY", "");
    }

    public int getServletPort() {
        // The port is stored as an int, unlike getImServerPort, which returns its port as a
        // String.
        return YYIMPreferenceConfig.getInstance().getInt("SERVLET_PORT", YYIMConfigConstants.DEFAULT_SERVLET_PORT);
    }

    /**
     * 好友加载策略
     *
     * @return
     */
    public boolean getRosterLoadedInCustomer() {
        // This and the other "loaded in customer" flags default to false, so server-side loading
        // stays off until a setter turns it on.
        return YYIMPreferenceConfig.getInstance().getBoolean("ROSTER_LOADED_IN_CUSTOMER", false);
    }

    /**
     * 设置好友加载策略
     *
     * @param isCustomer
     */
    public void setRosterLoadedInCustomer(boolean isCustomer) {
        YYIMPreferenceConfig.getInstance().setBoolean("ROSTER_LOADED_IN_CUSTOMER", isCustomer);
    }

    /**
     * 设置用户令牌加载策略
     *
     * @param isCustomer
     */
    public void setTokenLoadedInCustomer(boolean isCustomer) {
        YYIMPreferenceConfig.getInstance().setBoolean("TOKEN_LOADED_IN_CUSTOMER", isCustomer);
    }

    /**
     * 获取用户令牌加载策略
     *
     * @return
     */
    public boolean getTokenLoadedInCustomer() {
        return YYIMPreferenceConfig.getInstance().getBoolean("TOKEN_LOADED_IN_CUSTOMER", false);
    }

    /**
     * 群加载策略
     *
     * @return
     */
    public boolean getChatGroupLoadedInCustomer() {
        return YYIMPreferenceConfig.getInstance().getBoolean("CHATGROUP_LOADED_IN_CUSTOMER", false);
    }

    /**
     * 设置群加载策略
     *
     * @param isCustomer
     */
    public void setChatGroupLoadedInCustomer(boolean isCustomer) {
        YYIMPreferenceConfig.getInstance().setBoolean("CHATGROUP_LOADED_IN_CUSTOMER", isCustomer);
    }

    /**
     * 是否从服务端获取单个用户
     *
     * @return
     */
    public boolean getUserLoadedInCustomer() {
        return YYIMPreferenceConfig.getInstance().getBoolean("USER_LOADED_IN_CUSTOMER", false);
    }

    /**
     * 设置是否从服务端获取单个用户
     *
     * @param isCustomer
     */
    public void setUserLoadedInCustomer(boolean isCustomer) {
        YYIMPreferenceConfig.getInstance().setBoolean("USER_LOADED_IN_CUSTOMER", isCustomer);
    }

    /**
     * 群成员加载策略
     *
     * @return
     */
    public boolean getChatGroupMemberLoadedInCustomer() {
        return YYIMPreferenceConfig.getInstance().getBoolean("MEMBER_LOADED_IN_CUSTOMER", false);
    }

    /**
     * 设置群成员加载策略
     *
     * @param isCustomer
     */
    public void setChatGroupMemberLoadedInCustomer(boolean isCustomer) {
        YYIMPreferenceConfig.getInstance().setBoolean("MEMBER_LOADED_IN_CUSTOMER", isCustomer);
    }

    public String getImServer() {
        // These server getters have no setter in this class; their defaults apply unless the
        // stored entry is written elsewhere.
        return YYIMPreferenceConfig.getInstance().getString("IM_SERVER", "chat-gateway.example");
    }

    public String getImServerName() {
        return YYIMPreferenceConfig.getInstance().getString("IM_SERVER_NAME", "chat-server.example");
    }

    public String getImServerPort() {
        // The port comes back as text and defaults to "5227", so callers must parse it before
        // numeric use.
        return YYIMPreferenceConfig.getInstance().getString("IM_SERVER_PORT", "5227");
    }

    public String getFileServer() {
        return YYIMPreferenceConfig.getInstance().getString("FILE_SERVER", "http://chat-server.example/sysadmin/rest/resource");
    }

    public String getChatGroupDomainPrefix(){
        return YYIMPreferenceConfig.getInstance().getString("CHATGROUP_DOMAIN_PREFIX", "conference");
    }

    /**
     * 获取新消息提示监听器
     *
     * @return
     */
    public YYMessageNotifyListener getMessageNotifyListener() {
        // The listener is only held on this instance and is not persisted, so it is null until
        // setMessageNotifyListener is called on the same object.
        return messageNotifyListener;
    }

    /**
     * 设置消息提示监听器
     *
     * @param messageNotifyListener
     */
    public void setMessageNotifyListener(YYMessageNotifyListener messageNotifyListener) {
        this.messageNotifyListener = messageNotifyListener;
    }

    /**
     * 当为true时，自动接受好友邀请
     *
     * @param isAutoAccept
     */
    public void setAutoAcceptRosterInvite(boolean isAutoAccept) {
        YYIMPreferenceConfig.getInstance().setBoolean("AUTO_ACCEPT_ROSTER", isAutoAccept);
    }

    /**
     * 当为true时，自动接受好友邀请
     *
     * @return
     */
    public boolean getAutoAcceptRosterInvite() {
        // Invites are not auto-accepted until a true value has been stored.
        return YYIMPreferenceConfig.getInstance().getBoolean("AUTO_ACCEPT_ROSTER", false);
    }

    /**
     * 获取修改密码服务端地址
     *
     * @return
     */
    public String getModifyPasswordServlet() {
        return YYIMPreferenceConfig.getInstance().getString("MODIFY_PASSWORD_SERVLET", "http://chat-server.example/sysadmin/rest/user");
    }

    public String getMessageVersionServer(){
        return YYIMPreferenceConfig.getInstance().getString("MESSAGE_VERSION_SERVER", "http://chat-server.example/sysadmin/rest/version");
    }

    public String getConferenceService() {
        return YYIMPreferenceConfig.getInstance().getString("CONFERENCE_SERVICE", "http://conference.example/httpIntf/startConference.do");
    }

    public long getMessageVersion(){
        // Stored as a long, with the default taken from YYIMConfigConstants when no version has
        // been saved.
        return YYIMPreferenceConfig.getInstance().getLong("MESSAGE_VERSION", YYIMConfigConstants.DEFAULT_MESSAGE_VERSION);
    }

    public void setMessageVersion(long version){
        YYIMPreferenceConfig.getInstance().setLong("MESSAGE_VERSION", version);
    }


    /**
     * 设置是否有云盘公共空间管理权限
     * @param mark
     * @param userId
     */
    public void setCloudDiskPublicManagerMark (int mark, String userId) {
        // Unlike the notification settings, the user id here is a parameter rather than the
        // session user, so a mark can be stored for any user.
        YYIMPreferenceConfig.getInstance().setInt("CLOUD_DISK_PUBLIC_MANAGER_" + userId, mark);
    }

    /**
     * 是否有云盘公共空间管理权限
     * @return
     * @param userId
     */
    public boolean isCloudDiskPublicManager (String userId) {
        int managerMark = YYIMPreferenceConfig.getInstance().getInt("CLOUD_DISK_PUBLIC_MANAGER_" + userId, YYIMConfigConstants.DEFAULT_CLOUD_DISK_PUBLIC_MANAGE);
        // Only a stored mark of exactly 1 counts as manager; 0, 2 or the configured default when
        // it is not 1 all give false.
        return managerMark == 1;
    }
}
