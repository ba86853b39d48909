/*
 * Authentication-failure subtype of YYIMException, built only from a cause and never from a
 * message.
 */
package com.galnovex.sns.im.exception;

/**
 * 鉴权失败（帐号或token被服务器拒绝）
 */
public class YYIMAuthenException extends YYIMException {

    private static final long serialVersionUID = -1936072468270718645L;

    public YYIMAuthenException(Throwable cause) {
        super(cause);
    }
}
