/*
 * Process-wide SDK entry point. It holds the application context that the IM core uses for
 * broadcasts and network receivers, plus lazily created disk and memory caches. init must run
 * first with a non-null context. It stores the application context and, when auto-login is
 * allowed, starts a login for the saved account before marking the SDK as initialised.
 */
package com.galnovex.sns.im.core;

import android.content.Context;
import android.text.TextUtils;

import com.galnovex.sns.im.cache.BaseFileCache;
import com.galnovex.sns.im.exception.YYIMIllegalAppStateException;
import com.galnovex.sns.im.log.YYIMLogger;

/**
 * 整个IM的入口，当前呈单例化<br>
 * 1.首先调用sdk时，需要调用此模块中的init方法，将context传入。<br>
 * 2.isSdkInited需要用来判断是否sdk已经初始化<br>
 *
 */
public class YYIMChat {

    /**
     * Set only at the end of init, after any auto-login call; later init calls return early.
     */
    private boolean sdkInited = false;

    private static final String TAG = "YYIMChat";

    private static final String sdkVersion = "2.0";

    /**
     * Static, so it can be set before init, which reads it through isAllowAutoLogin.
     */
    private static boolean isAutoLogin = true;

    private static YYIMChat instance = new YYIMChat();


    private YYIMChat() {
    }

    public static synchronized YYIMChat getInstance() {
        return instance;
    }

    /**
     * 获取当前sdk的version
     */
    public static String getSdkversion() {
        return sdkVersion;
    }

    /**
     * 设置是否自动登录，默认为true<br>
     * 建议此接口在init前调用，以免造成误差<br>
     */
    public static void setAutoLogin(boolean isAutoLogin) {
        YYIMChat.isAutoLogin = isAutoLogin;
    }

    /**
     * 初始化sdk
     */
    public void init(Context appContext) {

        if (appContext == null) {
            throw new YYIMIllegalAppStateException("the context must not be null");
        }

        if (isSdkInited()) {
            YYIMLogger.d(TAG, "galnovex im already inited");
            return;
        }
        // The application context is stored, so whatever Context is passed, one process-wide
        // context is kept.
        this.appContext = appContext.getApplicationContext();

        YYIMLogger.d(TAG, "galnovex im init in process:" + android.os.Process. myPid());

        if (isAllowAutoLogin()) {
            YYIMSessionManager.getInstance().login(YYIMSessionManager.getInstance().getAccount(), false, null);
        }

        sdkInited = true;
    }

    /**
     * 判断sdk当前是否启动自动登录
     */
    public static boolean isAllowAutoLogin() {
        boolean ret = false;
        // All three must hold: the flag is on, a login has succeeded before, and a saved account
        // exists. Calling setAutoLogin(false) blocks auto-login regardless of the other two.
        if (isAutoLogin && JUMPManager.getInstance().ifEverLoginSuccess()
                && !TextUtils.isEmpty(YYIMSessionManager.getInstance().getAccount())) {
            ret = true;
        }
        return ret;
    }

    public boolean isSdkInited() {
        return sdkInited;
    }

    /**
     * 获取application的context
     */
    public Context getAppContext() {
        return appContext;
    }

    /**
     * 设置配置日志
     *
     * @param level 日志级别
     */
    public void configLogger(int level, boolean isConsoleEnable, boolean isFileEnable, boolean isNetEnable) {
        YYIMLogger.config(level, isConsoleEnable, isFileEnable, isNetEnable);
    }

    // 获取并设置cache
    public BaseFileCache getFileCache() {
        // Created on first use from the "DiskCache" parameters. setFileCache can replace it.
        if (this.fileCache == null) {
            BaseFileCache.CacheParams cacheParams = new BaseFileCache.CacheParams(appContext, "DiskCache");
            setFileCache(new BaseFileCache(cacheParams));
        }
        return this.fileCache;
    }

    public BaseFileCache getMemCache() {
        if (this.memCache == null) {
            BaseFileCache.CacheParams cacheParams = new BaseFileCache.CacheParams(appContext, "DiskCache");
            // Uses the same cache name with disk caching turned off, so this instance works from
            // memory only.
            cacheParams.diskCacheEnabled = false;
            setMemCache(new BaseFileCache(cacheParams));
        }
        return this.memCache;
    }

    public void setFileCache(BaseFileCache fileCache) {
        this.fileCache = fileCache;
    }

    public void setMemCache(BaseFileCache memCache) {
        this.memCache = memCache;
    }

    /*app上下文指针*/
    private Context appContext;

    /**
     * 文件缓存
     */
    protected BaseFileCache fileCache;

    /**
     * 内存缓存
     */
    protected BaseFileCache memCache;

}
