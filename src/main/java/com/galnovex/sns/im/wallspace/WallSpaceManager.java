/*
 * An eagerly created singleton that lends the wall space code the IM session's token and app
 * context instead of keeping its own.
 */
package com.galnovex.sns.im.wallspace;

import android.content.Context;

import com.galnovex.sns.im.config.YYIMPreferenceConfig;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMSessionManager;

/**
 * 空间（文件上传）管理：使用IM会话的上下文和token
 */
public class WallSpaceManager {

    private static WallSpaceManager instance = new WallSpaceManager();

    private WallSpaceManager() {
    }

    public static WallSpaceManager getInstance() {
        return instance;
    }

    /**
     * 获取token
     *
     * @param cached true 取已存储的token，false 从token提供者重新获取
     * @return token，获取失败时为null（cached时为""）
     */
    public String getToken(boolean cached) {
        // The cached path only reads the stored "TOKEN" preference and gives "" when it is absent;
        // otherwise the session manager is asked.
        if (cached) {
            return YYIMPreferenceConfig.getInstance().getString("TOKEN", "");
        }
        return YYIMSessionManager.getInstance().getToken();
    }

    public Context getAppContext() {
        // Null until YYIMChat holds a context, as YYIMLogger.writeFile also checks.
        return YYIMChat.getInstance().getAppContext();
    }
}
