package com.galnovex.sns.im.core;

/**
 * 异步操作结果回调
 */
public interface YYIMCallBack {

    /**
     * 成功
     *
     * @param object 结果，可为null
     */
    void onSuccess(Object object);

    /**
     * 进度
     *
     * @param progress 进度
     * @param status   状态描述
     */
    void onProgress(int progress, String status);

    /**
     * 失败
     *
     * @param errno  错误码
     * @param errMsg 错误信息
     */
    void onError(int errno, String errMsg);
}
