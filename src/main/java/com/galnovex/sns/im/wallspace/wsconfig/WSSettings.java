/*
 * An eagerly created singleton with no state of its own: each getter reads the IM settings on
 * every call, so it returns the same values as the IM settings' getters.
 */
package com.galnovex.sns.im.wallspace.wsconfig;

import com.galnovex.sns.im.core.YYIMChatManager;

/**
 * 空间设置：应用和租户标识与IM设置相同
 */
public class WSSettings {

    private static WSSettings instance = new WSSettings();

    private WSSettings() {
    }

    public static WSSettings getInstance() {
        return instance;
    }

    public String getEtpKey() {
        return YYIMChatManager.getInstance().getYmSettings().getEtpKey();
    }

    public String getAppKey() {
        return YYIMChatManager.getInstance().getYmSettings().getAppKey();
    }
}
