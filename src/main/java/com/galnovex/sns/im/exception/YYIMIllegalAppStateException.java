/*
 * Unchecked, so callers are not forced to catch it; it is built from a message only.
 */
package com.galnovex.sns.im.exception;

/**
 * SDK在错误的状态下被调用（如未传入context、重复初始化）
 */
public class YYIMIllegalAppStateException extends RuntimeException {

    private static final long serialVersionUID = 2284932750712003542L;

    public YYIMIllegalAppStateException(String message) {
        super(message);
    }
}
