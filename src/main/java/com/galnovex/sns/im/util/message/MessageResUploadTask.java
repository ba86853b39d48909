/*
 * Uploads a chat file or thumbnail to the IM file server over a blocking HTTP post, and can resume
 * an earlier attempt. upload builds the query metadata from the session and settings, then checks
 * the local file-transfer record for the given uuid. That check either skips the upload, or
 * resumes it from the size reported by getFileUploadedSize, or starts again from zero. The
 * response handler stores the result in isSuccess and attachId, moves the record's STATE to 3 or
 * 1, and forwards each event to the registered callback before upload returns.
 */
package com.galnovex.sns.im.util.message;

import android.content.ContentValues;
import android.text.TextUtils;

import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.entity.YYFileHttpEntity;
import com.galnovex.sns.im.http.RequestParams;
import com.galnovex.sns.im.http.SyncHttpClient;
import com.galnovex.sns.im.http.handler.TextHttpResponseHandler;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.jump.util.StringUtils;

/**
 * 富媒体消息资源上传
 */
public class MessageResUploadTask {

    /**
     * Written by the response handler during post and returned at the end of upload; a fresh
     * instance starts false.
     */
    private boolean isSuccess;
    /**
     * Server id of the uploaded file, taken from the "attachId" field of a 200 response; it stays
     * null when the upload is skipped or fails.
     */
    private String attachId;
    /**
     * Optional; every handler checks for null, so uploads work without one.
     */
    private ResHttpCallBack.ResUploadCallBack uploadCallBack;

    /**
     * Replaces any earlier callback; call it before upload so that progress and result events
     * reach it.
     */
    public void addResUploadCallBack(ResHttpCallBack.ResUploadCallBack resUploadCallBack) {
        this.uploadCallBack = resUploadCallBack;
    }

    /**
     * Returns attachId, so it is only meaningful after upload has received a 200 response.
     */
    public String getDownLoadPath() {
        return attachId;
    }

    /**
     * Filled by the handler in getFileUploadedSize; it is never reset, so a failed query returns
     * the value from an earlier one, or 0 on the first call.
     */
    private long uploadedFileSize = 0;

    /**
     * 文件上传方法
     *
     * @param file
     * @param chatGroupJid
     * @param uuid
     * @param isThumb
     * @param isImage
     * @param muc
     * @return
     */
    public boolean upload(final File file, String chatGroupJid, String uuid, boolean isThumb, boolean isImage, boolean muc) {
        // upload is synchronous: the response handler runs before post returns, so isSuccess and
        // attachId are set by the time the return at the end reads them.
        SyncHttpClient syncHttpClient = new SyncHttpClient(YYIMChatManager.getInstance().getYmSettings().getServletPort());
        RequestParams urlParams = new RequestParams();
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("token", YYIMSessionManager.getInstance().getToken());
        try {
            // UTF-8 is a charset every Java platform must support, so the catch does not run in
            // practice and "name" is always set.
            urlMap.put("name", URLEncoder.encode(file.getName(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        // "original" is "0" for a thumbnail and "1" for the full file; "mediaType" is "1" for
        // images and "2" for anything else.
        urlMap.put("original", isThumb ? "0" : "1");
        urlMap.put("mediaType", isImage ? "1" : "2");
        urlMap.put("breakpoint", "0");
        urlMap.put("uploaded", String.valueOf(0));
        urlMap.put("size", Long.toString(file.length()));
        urlMap.put("creator", YYIMSessionManager.getInstance().getFullAccount());
        // Group chats and one-to-one chats go through different JUMPHelper conversions of the same
        // id.
        urlMap.put("receiver", muc ? JUMPHelper.produceGroupJidFromCustomer(chatGroupJid) : JUMPHelper.processUserId(chatGroupJid));
        try {
            // The file travels in the multipart body as "file1"; a missing file throws here and
            // upload returns false before any network call.
            urlParams.put("file1", file);
            if (!TextUtils.isEmpty(uuid)) {
                YYFileHttpEntity fileHttpEntity = YYIMChatDBUtil.queryFileHttp(uuid);
                if (fileHttpEntity != null){
                    if (FileUtils.getFileMD5(file).equals(fileHttpEntity.getMd5())){
                        // Only a state of 3 counts as already handled, so the method returns true
                        // without sending anything and leaves attachId null.
                        if (fileHttpEntity.getState()>=3){
                            return true;
                        }else{
                            // The record is marked state 2 before the server is asked for the
                            // uploaded size; an attempt cut off after this is resumed next time.
                            ContentValues values=new ContentValues();
                            values.put("STATE", 2);
                            values.put("ID",uuid);
                            YYIMChatDBUtil.updateFileHttp(values);
                            //续传：携带服务器上已上传的大小
                            urlParams.put("Range", getFileUploadedSize(uuid));
                        }
                    }else{
                        // The stored MD5 no longer matches the file, so the server is told to
                        // start from byte 0. When uuid is empty or no record exists, no Range is
                        // sent at all.
                        urlParams.put("Range", 0);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            YYIMLogger.d(e);
            return false;
        }

        String etpId = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
        String appId = YYIMChatManager.getInstance().getYmSettings().getAppKey();
        String uploadPath = YYIMChatManager.getInstance().getYmSettings().getFileServer() + "/" + etpId + "/" + appId + "/upload";
        // The metadata in urlMap is carried on the URL by UrlUtils; the check below returns false
        // if the result is empty.
        uploadPath = UrlUtils.plusExtendUrlParam(uploadPath, urlMap);
        if (StringUtils.isEmpty(uploadPath)) {
            YYIMLogger.d("empty upload path!");
            return false;
        }
        syncHttpClient.post(null, uploadPath, urlParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                YYIMLogger.d(responseString);
                try {
                    JSONObject fileResult = new JSONObject(responseString);
                    if (statusCode == 200) {
                        // optString returns "" when the field is absent, so a 200 reply without
                        // "attachId" still counts as success.
                        attachId = fileResult.optString("attachId");
                        isSuccess = true;
                    } else {
                        YYIMLogger.d("upload status:" + MessageResConstantsUtils.getDescriptionByCode(statusCode));
                        isSuccess = false;
                    }
                    // STATE 3 is written whenever the body parses as JSON, for 200 and non-200
                    // codes alike; a later upload with a matching MD5 then returns true at once.
                    if (!TextUtils.isEmpty(uuid)){
                        ContentValues values=new ContentValues();
                        values.put("STATE", 3);
                        values.put("ID",uuid);
                        YYIMChatDBUtil.updateFileHttp(values);
                    }
                    // The callback also gets onSuccess for non-200 codes, carrying the current
                    // attachId (null on a fresh instance), so it must check statusCode itself.
                    if (uploadCallBack != null) {
                        uploadCallBack.onSuccess(statusCode, headers, attachId);
                    }
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    isSuccess = false;
                }
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (uploadCallBack != null) {
                    uploadCallBack.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                YYIMLogger.d(responseString);
                isSuccess = false;
                // STATE 1 marks the record as failed; the next upload with the same uuid and MD5
                // sets it back to 2 and resumes.
                if (!TextUtils.isEmpty(uuid)){
                    ContentValues values=new ContentValues();
                    values.put("STATE", 1);
                    values.put("ID",uuid);
                    YYIMChatDBUtil.updateFileHttp(values);
                }
                if (uploadCallBack != null) {
                    uploadCallBack.onFailure(statusCode, headers, throwable);
                }
            }
        });
        return isSuccess;
    }

    /**
     * 获取已经上传的文件大小
     *
     * @param uuid
     * @return
     */
    public  long getFileUploadedSize(String uuid) {
        String etp = YYIMChatManager.getInstance().getYmSettings().getEtpKey();
        String app = YYIMChatManager.getInstance().getYmSettings().getAppKey();
        // Same base as the upload URL, with "/uploaded" at the end; the server finds the partial
        // upload by randomId.
        String url = YYIMChatManager.getInstance().getYmSettings().getFileServer() + "/" + etp + "/" + app + "/uploaded";
        SyncHttpClient client = new SyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("randomId", uuid);//临时文件名称
        params.put("token", YYIMSessionManager.getInstance().getToken());
        client.get(url, params, new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The response body is read as a plain decimal byte count, e.g. "524288" becomes
                // 524288.
                uploadedFileSize = Long.valueOf(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
        // The client is synchronous, so the handler has already run when this line reads the
        // field.
        return uploadedFileSize;
    }
}
