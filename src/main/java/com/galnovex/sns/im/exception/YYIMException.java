/*
 * Checked base exception of the SDK; its subtypes separate authentication and connection failures.
 */
package com.galnovex.sns.im.exception;

/**
 * IM SDK异常（登录、连接过程中抛出）
 */
public class YYIMException extends Exception {

    private static final long serialVersionUID = -3620461384765095745L;

    public YYIMException(String message) {
        super(message);
    }

    public YYIMException(Throwable cause) {
        super(cause);
    }
}
