/*
 * Reads the upload address from the IM chat manager's settings on each call, without caching it
 * here.
 */
package com.galnovex.sns.im.wallspace.wsconfig;

import com.galnovex.sns.im.core.YYIMChatManager;

/**
 * 空间服务地址
 */
public class WSConfigUtil {

    /**
     * @return 文件上传服务地址（IM文件服务器）
     */
    public static String getFileUploadServer() {
        return YYIMChatManager.getInstance().getYmSettings().getFileServer();
    }
}
