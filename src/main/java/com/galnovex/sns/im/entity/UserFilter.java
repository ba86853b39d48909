/*
 * Process-wide whitelist of user field keys that may be shown. It is kept as one eagerly created
 * singleton, and a flag in the chat manager's settings can switch it to allow every key.
 */
package com.galnovex.sns.im.entity;

import com.galnovex.sns.im.core.YYIMChatManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFilter {

    private static UserFilter instance = new UserFilter();

    private Map<String, Boolean> enableField;

    private UserFilter() {
        enableField = new HashMap<String, Boolean>();
    }

    public static UserFilter getInstance() {
        return instance;
    }

    /**
     * When the settings flag is set, every key passes. Otherwise only keys from the last
     * setAllowShowFeilds call pass, and unknown keys give false instead of null.
     */
    public boolean isAllowShowFeild(String key) {
        if(YYIMChatManager.getInstance().getYmSettings().getUserLoadedInCustomer()){
            return true;
        }
        return enableField.get(key) == null ? false : enableField.get(key);
    }

    /**
     * Replaces the previous whitelist rather than merging into it; iterating a null list throws
     * NullPointerException.
     */
    public void setAllowShowFeilds(List<String> allowList) {
        enableField.clear();
        for (String key : allowList) {
            enableField.put(key, true);
        }
    }
}
