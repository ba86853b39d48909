/*
 * Keeps the app's settings in one static JSON object held in memory and persists that object as a
 * single string in SharedPreferences. Most getters read a named key from it and fall back to a
 * default when the key is absent, and most setters only write into it. loadConfig must run before
 * getters can return stored values, and save must run after changes for them to outlast the
 * process. The object holds a server list whose first two entries are built in, a theme list,
 * login fields, search history, cookies and a table of endpoint paths built by runTimeProperties.
 * A few values are kept only in static fields and are never persisted.
 */
package com.garvalor.uap.bq.customconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.garvalor.uap.bq.R;
import com.garvalor.uap.bq.constanst.Constanst;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用配置信息
 */
public class AppConfigure {
    /**
     * loadConfig reads this key and save writes it, both in the Constanst.USER_CONFIG preferences
     * file; a missing or empty value is treated as a first run.
     */
    public static String APP_CONTEXT = "app-context";// 首选项中的application使用名称
    public static String APP_CONTEXT_AUTOLOGIN = "app-context-autologin";// 自动登录
    public static String APP_CONTEXT_DEFAULTURL ="app-context-default-url";// 已配置好的要进入的默认URL
    public static String APP_CONTEXT_DEFAULTURL_INDEX = "app-context-default-url-index";// 已配置好的要进入的默认URLt的index，在servicesList内
    // 登录后台的用户名及密码
    public static String APP_CONTEXT_USER = "app-context-user";
    public static String APP_CONTEXT_PASSWORD = "app-context-password";

    public static String APP_CONTEXT_SEARCH_LIST = "app-context-search-list";// 缓存全局搜索条目
    public static String APP_CONTEXT_SERVICE_LIST = "app-context-service-list";// 配置好的主机列表

    public static String APP_CONTEXT_SERVICE_LIST_NAME = "app-context-service-list-name";// 主机列表的名称栏位
    /**
     * Also used as a top-level key by setDefaultUrl and getDefaultUrl, apart from its use as the
     * address field inside each server entry.
     */
    public static String APP_CONTEXT_SERVICE_LIST_URL = "app-context-service-list-url";// 主机列表的地址栏位
    /**
     * loadDefault gives the first built-in entry 0 and the second 1; addServer and modifyServer
     * store whatever type the caller passes.
     */
    public static String APP_CONTEXT_SERVICE_LIST_TYPE = "app-context-service-list-type";// 主机的属性，如是分服务器还是DEMO或者自己的阿里云
    /**
     * Only the first built-in entry gets true; addServer always stores false, and modifyServer
     * reads this flag to decide whether to update the default URL as well.
     */
    public static String APP_CONTEXT_SERVICE_LIST_RESERVE = "app-context-service-list-reserve";// 定义这个阿里云是已登录过的用户最后设置的用户

    public static String APP_CONTEXT_SERVICE_SET_NAME = "app-context-service-set-name";// 列表并未执行登录保存的当前用户
    public static String APP_CONTEXT_SERVICE_SET_URL = "app-context-service-set-url";// 列表并未执行登录保存当前阿里云地址

    public static String APP_CONTEXT_TENANTUID = "app-contextt-tenantuid";// 当前正在浏览的阿里云租户ID


    /**
     * Written as 2 by loadDefault, matching the number of built-in entries it creates.
     */
    public static String APP_DEFAULT_SERVICE_NUM = "app-default-server-num"; // 默认的阿里云数量

    /**
     * These values and those down to the invite-code key are keys into the services object built
     * by runTimeProperties, where they appear again as string literals; both copies must be
     * changed together.
     */
    public static String APP_CONTEXT_RUNTIME_LOGIN_SERVICE = "loginService"; //登录访问重要路径配置
    public static String APP_CONTEXT_RUNTIME_LOGOUT_SERVICE = "loginOutService";
    public static String APP_CONTEXT_RUNTIME_REGISTE_SERVICE = "registeService";
    public static String APP_CONTEXT_RUNTIME_REGIST_MOBILE_VERIFYCODE_SERVICE = "registMobileVerfiycodeServer";
    public static String APP_CONTEXT_RUNTIME_USER_INFO = "simpleUserInfoUrl";
    public static String APP_CONTEXT_RUNTIME_HOME_URL = "homeUrl";

    public static String  APP_CONTEXT_RUNTIME_SETTING_SERVICE = "settingService"; //设置业务访问重要路径配置
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_ACTION = "action"; //请求方式
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_URL = "url"; //请求路径
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_ORGINAZATION = "organizationService"; //企业信息
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_USERINFOSAVE = "userInfosaveService"; //保存用户信息
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_USER = "userInfoService"; //用户信息
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_USERPHOTO = "userPhotoService"; //照片信息
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_PASSWORD = "passwordService";  //密码信息
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_REGETPASSWORD = "regetPassWordService";  //找回密码
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_INVITATION = "invitationService"; //邀请信息
    /**
     * Top-level key under which runTimeProperties stores the whole services object.
     */
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICES = "app-runtime-services";
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICES_FORGOTPASSWORD = "forgotPassService"; //忘记密码
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_ORGANIZATION_LIST = "organizationListService"; // 单位列表
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_SWITCHORGANIZATION = "switchOrganizationService"; // 单位切换
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_EXITORGANIZATION = "exitOrgService"; // 退出单位
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_MAILVERIFI = "mailVerifiService"; //验证邮箱
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_MOBILEVERIFI = "mobileVerifiService"; //验证手机号
    /**
     * imToken and userId live only in these static fields, not in content, so save does not
     * persist them and they are gone once the process ends.
     */
    private static String imToken;
    private static String userId;

    /**
     * Public and also reachable through isSwitch and setSwitch; not written to content, so it
     * resets to false in a new process.
     */
    public static boolean isSwitchOrg = false; //是否切换单位
    public static boolean isRegistLogin = false; // 是否是注册成功后登录
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICES_VERIFICODE = "verificodeService"; //验证码
    public static String APP_CONTEXT_RUNTIME_SETTING_SERVICE_INVITATIONCODES = "inviteCodesService"; // 邀请码

    /**
     * Single store for every persisted setting; each getter reads it, loadConfig replaces it, and
     * save serializes all of it.
     */
    private static JSONObject content = new JSONObject();
    /**
     * In-memory copy of the cookie string; getAppCookies prefers the value in content whenever
     * that key is present.
     */
    private static String appCookies = null;
    /**
     * Cache of the search list; getSearchHistory refreshes it from content when the key exists and
     * otherwise returns it unchanged.
     */
    private static JSONArray searchData = new JSONArray();

    /**
     * Share-panel state and share URL are held only in memory and are not part of content.
     */
    private static boolean isSharePaneOpend = false;
    private static String shareUrl;

    /**
     * 获取im云账号
     *
     * @return
     */
    public static String getImToken() {
        return imToken;
    }

    /**
     * 设置im云账号
     *
     * @param imToken
     */
    public static void setImToken(String imToken) {
        AppConfigure.imToken = imToken;
    }

    /**
     * 获取当前登录用户id
     *
     * @return
     */
    public static String getUserId() {
        return userId;
    }

    /**
     * 设置登录用户id
     *
     * @param userId
     */
    public static void setUserId(String userId) {
        AppConfigure.userId = userId;
    }

    public static boolean isSharePaneOpend() {
        return isSharePaneOpend;
    }

    public static void setSharePaneOpend(boolean isSharePaneOpend) {
        AppConfigure.isSharePaneOpend = isSharePaneOpend;
    }

    /**
     * 获取分享URL
     *
     * @return
     */
    public static String getShareUrl() {
        return shareUrl;
    }

    /**
     * 设置分享URL
     *
     * @param shareUrl
     */
    public static void setShareUrl(String shareUrl) {
        AppConfigure.shareUrl = shareUrl;
    }

    /**
     * 获取切换单位标记
     *
     * @return
     */
    public static boolean isSwitch() {
        return isSwitchOrg;
    }

    /**
     * 设置切换单位标记
     *
     * @param isSwitch
     */
    public static void setSwitch(boolean isSwitch) {
        isSwitchOrg = isSwitch;
    }

    /**
     * 设置cookies
     *
     * @param ck
     */
    public static void setAppCookies(String ck) {
        // Written to both the field and content so that the cookies are included by save and
        // returned after a later loadConfig.
        appCookies = ck;
        try {
            // org.json removes the key when given null, so after setAppCookies(null) getAppCookies
            // falls back to the field, which is then also null.
            content.put("appCookies", ck);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取cookies
     *
     * @return
     */
    public static String getAppCookies() {

        // After loadConfig the field is still null while content holds the stored string; this
        // branch returns that string and caches it in the field.
        if (content.has("appCookies")) {
            try {
                appCookies = content.getString("appCookies");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return appCookies;
    }

    // 给配置文件加入新的搜索记录条目
    public static void addSearchHistory(String newHistory) {
        // Each history entry is an object with a single field, so "abc" is stored as
        // {"search-name":"abc"}.
        JSONObject newHistoryObj = new JSONObject();
        try {
            newHistoryObj.put("search-name", newHistory);
            // getSearchHistory refreshes the cached searchData from content first, so the entry is
            // added to the stored history. Duplicate entries are not filtered.
            getSearchHistory().put(newHistoryObj);
            content.put(APP_CONTEXT_SEARCH_LIST, searchData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void setSearchHistory(JSONArray data) {
        try {
            // This does not update the searchData cache; getSearchHistory does.
            content.put(APP_CONTEXT_SEARCH_LIST, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONArray getSearchHistory() {
        // When the key is missing this returns the last cached array, empty at start, rather than
        // a new one, so addSearchHistory appends to that array and then stores it under the key.
        if (content.has(APP_CONTEXT_SEARCH_LIST)) {
            try {
                searchData  = content.getJSONArray(APP_CONTEXT_SEARCH_LIST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return searchData;
    }

    // 用户登录\注册名称
    public static void setUserName(String user) {
        try {
            content.put(APP_CONTEXT_USER, user);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String getUserName() {
        // This getter and those like it below return "" when the key is missing or unreadable;
        // because a null passed to their setters removes the key, a null value also reads back as
        // "".
        String userName = "";
        if (content.has(APP_CONTEXT_USER)) {
            try {
                userName = content.getString(APP_CONTEXT_USER);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return userName;
    }

    // 用户登录\注册密码
    public static void setPassWord(String pass) {
        try {
            content.put(APP_CONTEXT_PASSWORD, pass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String getPassWord() {
        String pass = "";
        if (content.has(APP_CONTEXT_PASSWORD)) {
            try {
                pass = content.getString(APP_CONTEXT_PASSWORD);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return pass;
    }

    // 租户id
    public static void setTenantUid(String tenantUid) {
        try {
            content.put(APP_CONTEXT_TENANTUID, tenantUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String getTenantUid() {
        String tenantUid = "";
        if (content.has(APP_CONTEXT_TENANTUID)) {
            try {
                tenantUid = content.getString(APP_CONTEXT_TENANTUID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return tenantUid;
    }

    // 空间名称
    public static void setSettedName(String name) {
        try {
            content.put(APP_CONTEXT_SERVICE_SET_NAME, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String getSettedname() {
        String setName = "";
        if (content.has(APP_CONTEXT_SERVICE_SET_NAME)) {
            try {
                setName = content.getString(APP_CONTEXT_SERVICE_SET_NAME);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return setName;
    }

    // url
    public static void setSettedUrl(String url) {
        try {
            content.put(APP_CONTEXT_SERVICE_SET_URL, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String getSettedUrl() {
        String url = "";
        if (content.has(APP_CONTEXT_SERVICE_SET_URL)) {
            try {
                url = content.getString(APP_CONTEXT_SERVICE_SET_URL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    // 是否自动登入
    public static void setAutoLogin(boolean isAutoLogin) {
        try {
            content.put(APP_CONTEXT_AUTOLOGIN, isAutoLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static boolean autoLogin() {
        // False until setAutoLogin has stored a value, including on a first run where loadDefault
        // writes no login keys.
        boolean autoLogin = false;
        if (content.has(APP_CONTEXT_AUTOLOGIN)) {
            try {
                autoLogin = (Boolean) content.get(APP_CONTEXT_AUTOLOGIN);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return autoLogin;
    }

    // 设置默认进入URL
    public static void setDefaultUrl(String url) {
        // Writes a top-level value that shares its key name with the per-entry address field; it
        // changes no entry in the server list.
        try {
            content.put(APP_CONTEXT_SERVICE_LIST_URL, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static String getDefaultUrl() {
        String defaultUrl = "";
        if (content.has(APP_CONTEXT_SERVICE_LIST_URL)) {
            try {
                defaultUrl = content.getString(APP_CONTEXT_SERVICE_LIST_URL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return defaultUrl;
    }

    public static void setDefaultUrlType(int type) {
        try {
            content.put(APP_CONTEXT_SERVICE_LIST_TYPE, type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int getDefaultUrlType() {
        // Defaults to 0, the same type loadDefault gives the first built-in entry.
        int type = 0;
        if (content.has(APP_CONTEXT_SERVICE_LIST_TYPE)) {
            try {
                type = content.getInt(APP_CONTEXT_SERVICE_LIST_TYPE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return type;
    }

    /**
     * The Bitmap object itself is placed in the in-memory JSON, so getUserImage can return it
     * within the same process.
     */
    public static void saveUserImage(Bitmap bitmap) {
        try {
            content.put("user-image", bitmap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static Bitmap getUserImage() {
        Bitmap btm = null;
        // After loadConfig the entry is text, not a Bitmap, and no picture is returned.
        if (content.opt("user-image") instanceof Bitmap) {
            try {
                btm = (Bitmap) content.get("user-image");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return btm;
    }

    /**
     * Replaces the whole list with no check on its length; modifyDefaultServer expects the
     * built-in entries at indexes 0 and 1.
     */
    public static void setServices(JSONArray servers) {

        try {
            content.put(APP_CONTEXT_SERVICE_LIST, servers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as loadConfig.
     */
    public static void load(Context context) {
        loadConfig(context);
    }

    public static void loadConfig(Context context) {
        // Same file name and mode as save, so both address the same stored string.
        SharedPreferences sp = context.getSharedPreferences(Constanst.USER_CONFIG, Context.MODE_PRIVATE);

        try {
            // A missing key reads as "" through the default argument and takes the first-run path;
            // the defaults built there stay in memory until save is called.
            if (sp.getString(APP_CONTEXT, "").equals("")) {
                loadDefault();
                loadDefaultTheme();//加载默认主题
            } else {
                // 将存储的JSON字符串加载到配置文件中
                content = new JSONObject(sp.getString(APP_CONTEXT, ""));
                // Each load from stored data rewrites the names and addresses of entries 0 and 1
                // and saves, so edits made to those two fields through modifyServer do not survive
                // a reload; type, reserve and the login fields of those entries are kept.
                modifyDefaultServer(context);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 用当前的默认值覆盖前两个服务器的名称和地址，然后保存配置
    public static void modifyDefaultServer(Context context) {
        // The entries are changed in place in the array obtained from content, so the edits are
        // visible before setServices puts the array back.
        JSONArray newServers = getServers();
        // The bound of 2 matches the two built-in entries created in loadDefault. If the stored
        // list is shorter, getJSONObject throws for the missing index. That throw is caught for
        // that index only, so the loop still handles the other index and the list is saved as it
        // is.
        for (int i = 0; i < 2; i++) {
            JSONObject item;

            try {
                item = newServers.getJSONObject(i);
                if(i == 0){
                    //修改第一个位置的名称和地址
                    item.put(APP_CONTEXT_SERVICE_LIST_NAME,"BQ Cloud");
                    item.put(APP_CONTEXT_SERVICE_LIST_URL,"http://bqcloud.example");
                } else if(i == 1){
                    //修改第二个位置的DEMO名称和地址
                    item.put(APP_CONTEXT_SERVICE_LIST_NAME,"BQDEMO 用户名/密码:demo_user/demo_password");
                    item.put(APP_CONTEXT_SERVICE_LIST_URL,"http://demo.portal.example:9217/portal/mobile/test/login.html");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Puts the edited array back under the list key, covering the case where getServers
        // returned a new empty array, and then persists the whole content.
        setServices(newServers);
        save(context);
    }

    /**
     * Overwrites only the server list and the default count, leaves all other keys as they are,
     * and does not save.
     */
    public static void loadDefault() {

        // Index 0 is the reserved entry with type 0 and index 1 is the demo entry with type 1.
        // modifyDefaultServer depends on this order.
        JSONArray array = new JSONArray();

        JSONObject serDevelop = new JSONObject();
        try {
            // 环境BQCloud默认地址
            serDevelop.put(APP_CONTEXT_SERVICE_LIST_NAME, "BQ Cloud");
            serDevelop.put(APP_CONTEXT_SERVICE_LIST_URL, "http://bqcloud.example");

            serDevelop.put(APP_CONTEXT_SERVICE_LIST_TYPE, 0);
            serDevelop.put(APP_CONTEXT_SERVICE_LIST_RESERVE, true);
            // Empty login fields are created for every entry here and in addServer, so each server
            // object has the same set of keys.
            serDevelop.put("loginName","");
            serDevelop.put("loginPass","");
            array.put(serDevelop);

            // 内置DEMO
            JSONObject serInner = new JSONObject();
            serInner.put(APP_CONTEXT_SERVICE_LIST_NAME, "BQDEMO 用户名/密码:demo_user/demo_password");
            serInner.put(APP_CONTEXT_SERVICE_LIST_URL, "http://demo.portal.example:9217/portal/mobile/test/login.html");
            serInner.put(APP_CONTEXT_SERVICE_LIST_TYPE, 1);
            serInner.put(APP_CONTEXT_SERVICE_LIST_RESERVE, false);
            serInner.put("loginName","");
            serInner.put("loginPass","");
            array.put(serInner);

            content.put(APP_CONTEXT_SERVICE_LIST, array);
            // This must agree with the two entries built above and the loop bound in
            // modifyDefaultServer.
            content.put(APP_DEFAULT_SERVICE_NUM, 2);// 目前默认数量固定为2

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载默认主题
     */
    public static void loadDefaultTheme() {
        // Builds two themes, and only the first has usedTheme set to true; the array replaces any
        // stored theme list.
        JSONArray themeArray = new JSONArray();
        try {
            JSONObject blueTheme = new JSONObject();
            blueTheme.put("themeImageID", R.drawable.bluetheme);
            blueTheme.put("themeName", "清新绿");
            blueTheme.put("theme", "#63c2c2");
            blueTheme.put("usedTheme", true);  //默认使用清新绿
            themeArray.put(blueTheme);

            JSONObject redTheme = new JSONObject();
            redTheme.put("themeImageID", R.drawable.redthemem);
            redTheme.put("themeName", "热情红");
            redTheme.put("theme", "#D65A54");
            redTheme.put("usedTheme", false);
            themeArray.put(redTheme);
            content.put("themeArray", themeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
    }

    //设置主题数据
    public static void setThemeArray(JSONArray themeArray){
        try {
            content.put("themeArray", themeArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    //设置默认主题
    public static void setDefaultThemeType(int type){
        // The "defualtTheme" key is separate from the usedTheme flags in the theme list, and
        // nothing here keeps the two in step.
        try {
            content.put("defualtTheme", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    //获取默认主题
    public static int getDefaultThemeType(){
        // Defaults to 0 when no type has been stored.
        int type = 0;
        if(content.has("defualtTheme")){
            try {
                type = content.getInt("defualtTheme");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    public static JSONArray getThemeArray() {
        // Starts from a new empty array, so callers get an empty list rather than null when no
        // themes are stored.
        JSONArray themeArray = new JSONArray();
        if (content.has("themeArray")) {
            try {
                themeArray = content.getJSONArray("themeArray");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return themeArray;
    }

    /**
     * 配置相关命令；业务的json key 集合 （此json 与对应命令使用的业务 期望返回的json 中的key应该一致，方便list loader）
     */
    public static void runTimeProperties() {

        // Builds a map from each service name to an object with an "action" of post, get or open
        // and a relative "url"; it is kept in content only, so it reaches storage only through
        // save.
        JSONObject services = new JSONObject();
        try {
            // login 固定写法
            JSONObject loginProperties = new JSONObject();
            loginProperties.put("action", "post");
            loginProperties.put("url", "/selfservice/bqcmain/userLogin");
            services.put("loginService", loginProperties);

            // 登出
            JSONObject loginOutService = new JSONObject();
            loginOutService.put("url", "/selfservice/bqcmain/userLogout?=");
            loginOutService.put("action", "post");
            services.put("loginOutService", loginOutService);

            //注册账号
            JSONObject registeService = new JSONObject();
            registeService.put("action", "post");
            registeService.put("url", "/selfservice/bqcmain/userRegister");
            services.put("registeService", registeService);

            // 获取用户基本信息
            JSONObject simpleUserInfoUrl = new JSONObject();
            simpleUserInfoUrl.put("url", "/selfservice/bqcmain/userLoginInfo");
            simpleUserInfoUrl.put("action", "get");
            services.put("simpleUserInfoUrl", simpleUserInfoUrl);

            // 手机版首页
            JSONObject homeUrl = new JSONObject();
            homeUrl.put("url", "/#/app/phone");
            homeUrl.put("action", "open");
            services.put("homeUrl", homeUrl);

            // 单位列表
            JSONObject organizationListService = new JSONObject();
            organizationListService.put("url", "/pub/org/orgsByUserId/");
            organizationListService.put("action", "get");
            services.put("organizationListService", organizationListService);

            // 单位切换
            JSONObject switchOrganizationService = new JSONObject();
            switchOrganizationService.put("url", "/pub/org/switchOrganization/");
            switchOrganizationService.put("action", "post");
            services.put("switchOrganizationService", switchOrganizationService);

            // 退出单位
            JSONObject exitOrgService = new JSONObject();
            exitOrgService.put("url", "/pub/org/exitOrg/");
            exitOrgService.put("action", "get");
            services.put("exitOrgService", exitOrgService);
            
            // 手机验证码注册
            JSONObject registMobileVerfiycodeServer = new JSONObject();
            registMobileVerfiycodeServer.put("url", "/selfservice/bqcmain/registerCheckCode");
            registMobileVerfiycodeServer.put("action", "post");
            services.put("registMobileVerfiycodeServer", registMobileVerfiycodeServer);

            //验证码
            JSONObject verifyCodeService = new JSONObject();
            verifyCodeService.put("url", "/selfservice/bqcmain/getCheckCode?nocache=");
            verifyCodeService.put("action", "get");
            services.put("verificodeService", verifyCodeService);

            //验证邮箱
            JSONObject mailVerifiService = new JSONObject();
            mailVerifiService.put("url", "/pub/user/userstatus");
            mailVerifiService.put("action", "post");
            services.put("mailVerifiService", mailVerifiService);

            //验证手机号
            JSONObject mobileVerifiService = new JSONObject();
            mobileVerifiService.put("url", "/selfservice/mobile/mobilecheck");
            mobileVerifiService.put("action", "post");
            services.put("mobileVerifiService", mobileVerifiService);

            //忘记密码
            JSONObject forgotPassWordService = new JSONObject();
            forgotPassWordService.put("url", "/selfservice/mobile/emailcheck");
            forgotPassWordService.put("action", "post");
            services.put("forgotPassService", forgotPassWordService);

            //设置新密码
            JSONObject regetPassWordService = new JSONObject();
            regetPassWordService.put("url", "/selfservice/mobile/passwordreset");
            regetPassWordService.put("action", "post");
            services.put("regetPassWordService", regetPassWordService);

            //修改用户信息
            JSONObject userInfosaveService = new JSONObject();
            userInfosaveService.put("url", "/pub/user/saveUserInfo/");
            userInfosaveService.put("action", "post");
            services.put("userInfosaveService", userInfosaveService);

            //企业信息
            JSONObject organizationService = new JSONObject();
            organizationService.put("action", "get");
            organizationService.put("url", "/pub/org/fullOrganization/");
            services.put("organizationService", organizationService);

            //用户信息
            JSONObject userInfoService = new JSONObject();
            userInfoService.put("action", "get");
            userInfoService.put("url", "/pub/user/fullUserInfo/");
            services.put("userInfoService", userInfoService);

            //照片信息
            JSONObject userPhotoService = new JSONObject();
            userPhotoService.put("action", "post");
            userPhotoService.put("url", "/pub/user/uploadLogoImage/");
            services.put("userPhotoService", userPhotoService);

            //邀请
            JSONObject invitationService = new JSONObject();
            invitationService.put("action", "post");
            invitationService.put("url", "/pub/org/inviteMember/");
            services.put("invitationService", invitationService);

            //邀请码
            JSONObject invitationCodesService = new JSONObject();
            invitationCodesService.put("action", "get");
            invitationCodesService.put("url", "/pub/org/invitedCodes/");
            services.put("inviteCodesService", invitationCodesService);

            //密码
            JSONObject passwordService = new JSONObject();
            passwordService.put("action", "post");
            passwordService.put("url", "/pub/user/changePassword/");
            services.put("passwordService", passwordService);

            //帮助
            JSONObject helpUrl = new JSONObject();
            // This entry holds a "helpUrl" key instead of the action and url pair used by the
            // others.
            helpUrl.put("helpUrl", "");
            services.put("helpUrl", helpUrl);

            //推荐和吐槽
            JSONObject RecommendationService = new JSONObject();
            RecommendationService.put("action", "post");
            // Stored with an empty path, as is versionService below.
            RecommendationService.put("url", "");
            services.put("RecommendationService", RecommendationService);

            //版本
            JSONObject versionService = new JSONObject();
            versionService.put("action", "get");
            versionService.put("url", "");
            services.put("versionService", versionService);

            // Overwrites any services object already in content, including one loaded from
            // storage.
            content.put(APP_CONTEXT_RUNTIME_SETTING_SERVICES, services);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回 命令与业务 键值对
     *
     * @return
     */
    public static JSONObject getRunTimeProperties() {
        // Returns null when runTimeProperties has not run and the loaded data lacks the key, so
        // callers must handle null.
        if (content.has(APP_CONTEXT_RUNTIME_SETTING_SERVICES)) {
            try {
                return content.getJSONObject(APP_CONTEXT_RUNTIME_SETTING_SERVICES);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取服务器配置列表
     *
     * @return
     */
    public static JSONArray getServers() {
        // When the key is missing, the new empty array is not attached to content, so changes to
        // it are lost unless the caller stores it, as addServer does.
        JSONArray servers = new JSONArray();
        if (content.has(APP_CONTEXT_SERVICE_LIST)) {
            try {
                servers = content.getJSONArray(APP_CONTEXT_SERVICE_LIST);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return servers;
    }

    /**
     * 在服务器列表末尾增加一个非保留的服务器
     *
     * @param url  服务器地址
     * @param name 服务器名称
     * @param type 服务器类型
     */
    public static void addServer(String url, String name, int type) {
        // The new entry goes at index length(); with only the two built-in entries it lands at
        // index 2.
        JSONArray servers = getServers();
        try {
            JSONObject newServer = new JSONObject();
            newServer.put(APP_CONTEXT_SERVICE_LIST_URL, url);
            newServer.put(APP_CONTEXT_SERVICE_LIST_NAME, name);
            newServer.put(APP_CONTEXT_SERVICE_LIST_TYPE, type);
            newServer.put(APP_CONTEXT_SERVICE_LIST_RESERVE, false);

            newServer.put("loginName","");
            newServer.put("loginPass","");
            servers.put(newServer);
            // Needed when getServers returned a detached empty array; otherwise it stores the same
            // array again.
            content.put(APP_CONTEXT_SERVICE_LIST, servers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改阿里云名称、地址及类型
     *
     * @param url
     * @param name
     * @param type
     * @param position 服务器在列表内的位置
     */
    public static void modifyServer(String url, String name, int type, int position) {
        // An out-of-range position or an entry without the reserve flag throws before any put, so
        // the exception is caught and nothing is changed.
        JSONArray servers = getServers();
        try {
            JSONObject oldSer = servers.getJSONObject(position);

            if (oldSer.getBoolean(APP_CONTEXT_SERVICE_LIST_RESERVE)) {
                //当设置用户修改配置后要同时将用户登录选中列表修改，只需要修改地址
                setDefaultUrl(url);
            }

            oldSer.put(APP_CONTEXT_SERVICE_LIST_URL, url);
            oldSer.put(APP_CONTEXT_SERVICE_LIST_NAME, name);
            oldSer.put(APP_CONTEXT_SERVICE_LIST_TYPE, type);
            content.put(APP_CONTEXT_SERVICE_LIST, servers);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除对应列表下标内容
     *
     * @param index
     */
    @SuppressLint("NewApi")
    public static void deleteServer(int index) {
        // Builds a new array that skips one index; later entries move down by one, so deleting
        // index 1 from [A,B,C] gives [A,C], and an out-of-range index copies the list unchanged.
        JSONArray servers = getServers();
        JSONArray deletedArray = new JSONArray();

        for (int i = 0; i < servers.length(); i++) {

            if (i == index) {
                continue;
            } else {
                try {
                    // An element that is not a JSON object throws here and is left out of the new
                    // array.
                    JSONObject obj = servers.getJSONObject(i);
                    deletedArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        try {
            content.put(APP_CONTEXT_SERVICE_LIST, deletedArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 保存所有配置
    public static void save(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constanst.USER_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();

        // Overwrites the stored string with all of content, including server list, themes,
        // services, login fields, cookies and search history.
        ed.putString(APP_CONTEXT, content.toString());// 经编码的JSONObject
        // commit writes synchronously on the calling thread.
        ed.commit();
    }
}
