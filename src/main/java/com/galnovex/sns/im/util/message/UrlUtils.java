/*
 * Appends query parameters to a URL as plain text, without encoding.
 */
package com.galnovex.sns.im.util.message;

import java.util.Map;

/**
 * URL处理工具
 */
public class UrlUtils {

    /**
     * 向url追加查询参数，url已带参数时用"&"连接，否则用"?"；参数值按原样追加（调用方负责编码）
     *
     * @param url    原url
     * @param params 参数，可为null
     * @return 追加参数后的url
     */
    public static String plusExtendUrlParam(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        char separator = url.indexOf('?') >= 0 ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            // After the first parameter the separator is always '&'.
            separator = '&';
        }
        return sb.toString();
    }
}
