/*
 * Reads and writes single typed values in one private SharedPreferences file through a single
 * process-wide instance. The file is looked up from YYIMChat's app context on every call, so the
 * class holds no state of its own, and every setter saves through apply.
 */
package com.galnovex.sns.im.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.galnovex.sns.im.core.YYIMChat;

/**
 * IM配置存储（SharedPreferences），需在YYIMChat.init之后使用
 */
public class YYIMPreferenceConfig {

    private static final String PREFERENCE_NAME = "yyim_preference";

    /**
     * Made eagerly when the class loads; no context is needed until the first read or write.
     */
    private static YYIMPreferenceConfig instance = new YYIMPreferenceConfig();

    private YYIMPreferenceConfig() {
    }

    public static YYIMPreferenceConfig getInstance() {
        return instance;
    }

    /**
     * The context is taken from YYIMChat on every call, so the config works as soon as init has
     * stored it.
     */
    private SharedPreferences getPreferences() {
        // Depends on YYIMChat already holding the app context, so calls must come after init.
        return YYIMChat.getInstance().getAppContext()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply updates the in-memory values at once and writes the file later, so a following get
        // already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
