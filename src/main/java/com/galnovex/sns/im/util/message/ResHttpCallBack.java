package com.galnovex.sns.im.util.message;

import org.apache.http.Header;

/**
 * Upload and download callbacks share these three methods; the sub-interfaces only act as type
 * markers.
 */
public interface ResHttpCallBack {

    /**
     * 可扩展
     * 上传回调
     */
    interface ResUploadCallBack extends ResHttpCallBack {

    }

    /**
     * 可扩展
     * 下载回调
     */
    interface ResDownloadCallBack extends ResHttpCallBack {

    }

    /**
     * 成功回调
     *
     * @param statusCode     ：link response code
     * @param responseHeader ：link response header
     * @param downLoadPath   ：文件下载路径
     */
    void onSuccess(int statusCode, Header[] responseHeader, String downLoadPath);

    /**
     * 进度回调
     *
     * @param count ：已经上传/下载的文件大小
     * @param total ：文件总大小
     */
    void onProgress(int count, int total);

    /**
     * 失败回调
     *
     * @param statusCode     ：link response code
     * @param responseHeader ：link response header
     * @param throwable      ：exception
     */
    void onFailure(int statusCode, Header[] responseHeader, Throwable throwable);
}
