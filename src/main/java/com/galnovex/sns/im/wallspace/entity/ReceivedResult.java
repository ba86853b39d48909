/*
 * Pairs a status code with a message; the no-argument form leaves code 0 and msg null, and with no
 * setters the values never change after construction.
 */
package com.galnovex.sns.im.wallspace.entity;

/**
 * 服务器返回结果：状态码和信息
 */
public class ReceivedResult {

    private int code;

    private String msg;

    public ReceivedResult() {
    }

    public ReceivedResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
