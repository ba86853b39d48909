/*
 * Checked exception that carries an integer error code beside its message; it is not a
 * YYIMException subtype.
 */
package com.galnovex.sns.im.exception;

/**
 * 消息内容校验失败，带错误码
 */
public class YYIMMessageException extends Exception {

    private static final long serialVersionUID = 6020845518309617244L;

    private int errno;

    public YYIMMessageException(int errno, String message) {
        super(message);
        this.errno = errno;
    }

    /**
     * 错误码
     */
    public int getErrno() {
        return errno;
    }
}
