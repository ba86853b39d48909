/*
 * Downloads a message attachment into a per-type cache directory, resuming through a Range header
 * from the bytes already on disk. Both syncDownLoad overloads build the local name from the
 * attachment id, the extension and a per-variant suffix. They refuse a name that resolves outside
 * the cache directory, then run a blocking GET whose handler sets isSuccess and localPath and
 * forwards to the optional ResDownloadCallBack. The message overload also writes res_status and a
 * local-path column into the message row. Each instance keeps only the outcome of its latest
 * download in these fields, read through isSuccess() and getFilePath() after the call returns.
 */
package com.galnovex.sns.im.util.message;

import android.content.ContentValues;
import android.content.Context;

import com.galnovex.sns.im.core.JUMPManager;
import com.galnovex.sns.im.core.YYIMChatDBUtil;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMSessionManager;
import com.galnovex.sns.im.db.MessageDBTable;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.http.SyncHttpClient;
import com.galnovex.sns.im.http.handler.RangeFileHttpResponseHandler;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;
import com.galnovex.sns.im.util.common.FileUtils;
import com.galnovex.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Message Resource download
 *
 */
public class MessageResDownloadTask {


    /**
     * These marks decide both the file-name suffix and the mediaType query value: "1" for
     * original, "2" for thumb, and none for compressed.
     */
    public static final int DOWNLOAD_COMPRESS = 0;
    public static final int DOWNLOAD_ORIGINAL = 1;
    public static final int DOWNLOAD_THRUMB = 2;


    /**
     * The listener is optional: every call site checks it for null, so a download also runs
     * without one.
     */
    private ResHttpCallBack.ResDownloadCallBack callBack;
    /**
     * The handler callbacks set this during the blocking get, and syncDownLoad returns it
     * afterwards.
     */
    private boolean isSuccess;
    /**
     * This is the absolute path of the most recent successful download. A failure leaves it
     * unchanged, so it can still point at an earlier file.
     */
    private String localPath;

    public void setCallBack(ResHttpCallBack.ResDownloadCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Blocks until the request finishes. It returns false and reports a failure when the directory
     * check fails, so no request is sent. Any value of downMark other than ORIGINAL or THRUMB is
     * treated as a compressed download.
     */
    public boolean syncDownLoad( Context context,  final String attachId, final String fileExtend, final int type, final int downMark) {
        YYIMLogger.v(MessageResDownloadTask.class.getName(), "MessageResDownloadTask syncDownLoad");
        // The type chooses which cache directory receives the file.
        File downloadDir = YMStorageUtil.getCachePath(context, type);
        String fileName = attachId + "." + fileExtend;
        // Each variant gets its own suffixed name, so the original, the thumb and the compressed
        // copy of one attachment never share a file or a resume offset.
        if(downMark == DOWNLOAD_ORIGINAL){
            fileName = FileUtils.appendFileName(fileName,"_original");
        }else if(downMark==DOWNLOAD_THRUMB){
            fileName = FileUtils.appendFileName(fileName,"_thrumb");
        }
        final File downloadFile = new File(downloadDir, fileName);
        // attachId and fileExtend come from the caller, so a name containing separators or ".."
        // could resolve outside downloadDir. This check stops before any request is sent or any
        // byte is written.
        if (!isInsideDir(downloadDir, downloadFile)) {
            isSuccess = false;
            if (callBack != null) {
                callBack.onFailure(MessageResConstantsUtils.RESPONSE_CODE_FILE_NON_EXIST, null, new IOException("Invalid file name: " + fileName));
            }
            return isSuccess;
        }
        // The length on disk becomes the Range start, so an interrupted download resumes. A
        // missing file gives 0 and asks for the whole resource.
        long downloadedSize = 0;
        if (downloadFile.exists()) {
            downloadedSize = downloadFile.length();
        }

        // The port comes from the chat settings. Because the request blocks, calling this from
        // Android's main thread would stall it.
        SyncHttpClient syncHttpClient = new SyncHttpClient(YYIMChatManager.getInstance().getYmSettings().getServletPort());
        // The handler writes into downloadFile. Its callbacks fire within the get call below,
        // which is why isSuccess is already decided when the method returns.
        RangeFileHttpResponseHandler fileHttpResponseHandler = new RangeFileHttpResponseHandler(downloadFile) {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (callBack != null) {
                    callBack.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The shared fields are set before the listener is notified, so a listener may
                // read isSuccess() and getFilePath() from inside its callback.
                isSuccess = true;
                localPath = file.getAbsolutePath();
                YYIMLogger.d("下载成功！");
                if (callBack != null) {
                    callBack.onSuccess(statusCode, headers, file.getAbsolutePath());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                isSuccess = false;
                YYIMLogger.d("下载失败！");
                if (callBack != null) {
                    callBack.onFailure(statusCode, headers, throwable);
                }
            }
        };
        try {
            // When the directory cannot be made ready, no request is sent and the failure is
            // reported below.
            if (YMStorageUtil.checkDirPath(downloadDir)) {
                Map<String, String> urlMap = new HashMap<String, String>();
                String fromUser;
                if (YYIMSessionManager.getInstance().isAnonymous()) {  // 匿名登录
                    fromUser = JUMPManager.getInstance().getConnection().getUser(); // 获取uid作为fromUser
                } else {
                    fromUser = YYIMSessionManager.getInstance().getFullAccount();
                }
                urlMap.put("fromUser", fromUser);
                // The compressed mark and any unknown value add no mediaType parameter at all.
                switch (downMark) {
                    case DOWNLOAD_ORIGINAL:
                        urlMap.put("mediaType", "1"); // 大图
                        break;
                    case DOWNLOAD_THRUMB:
                        urlMap.put("mediaType", "2"); // 缩略图
                        break;
                    case DOWNLOAD_COMPRESS:
                    default:
                        break;
                }
                // The token travels as a query parameter next to fromUser on every download
                // request.
                urlMap.put("token", YYIMSessionManager.getInstance().getToken());
                String url = UrlUtils.plusExtendUrlParam(JUMPHelper.getFullFilePath(attachId), urlMap);
                // Example: 4096 bytes already on disk sends "bytes=4096-", asking only for the
                // remainder.
                Header header = new BasicHeader("Range", "bytes=" + downloadedSize + "-");
                syncHttpClient.get(context, url, new Header[]{header}, null, fileHttpResponseHandler);
            } else {
                throw new IOException("Cannot create " + downloadDir);
            }
        } catch (Exception e) {
            isSuccess = false;
            if (callBack != null) {
                callBack.onFailure(MessageResConstantsUtils.RESPONSE_CODE_FILE_NON_EXIST, null, e);
            }
        }
        return isSuccess;

    }
    /**
     *
     * @param context
     * @param entity 需要下载的消息
     * @param downMark 下载的文件
     */
    public boolean syncDownLoad(final Context context, final YYMessage entity,  final int downMark) {

        // 语音消息：标记为下载中
        if(entity.getType() == 4){
            entity.setRes_status(3);
            YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(entity.get_id()),entity.toContentValues());
        }

        // This is the bare file path; its query parameters are appended further down, just before
        // the request.
        String url = JUMPHelper.getFullFilePath(entity.getChatContent().getAttachId());
        final int type = entity.getType();
        File downloadDir = YMStorageUtil.getCachePath(context, type);
        String fileName = entity.getChatContent().getAttachId() + "." + entity.getChatContent().getFileExtension();
        if(downMark == DOWNLOAD_ORIGINAL){
            fileName = FileUtils.appendFileName(fileName,"_original");
        }else if(downMark==DOWNLOAD_THRUMB){
            fileName = FileUtils.appendFileName(fileName,"_thrumb");
        }
        final File downloadFile = new File(downloadDir, fileName);
        // A rejected name still marks the row as failed (res_status 2), the same as the handler
        // and catch paths. Without this, a voice message would stay at the downloading status 3.
        if (!isInsideDir(downloadDir, downloadFile)) {
            isSuccess = false;
            entity.setRes_status(2);
            YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(entity.get_id()), entity.toContentValues());
            if (callBack != null) {
                callBack.onFailure(MessageResConstantsUtils.RESPONSE_CODE_FILE_NON_EXIST, null, new IOException("Invalid file name: " + fileName));
            }
            return isSuccess;
        }
        long downLoadedSize = 0;
        if (downloadFile.exists()) {
            downLoadedSize = downloadFile.length();
        }
        SyncHttpClient syncHttpClient = new SyncHttpClient(YYIMChatManager.getInstance().getYmSettings().getServletPort());
        RangeFileHttpResponseHandler fileHttpResponseHandler = new RangeFileHttpResponseHandler(downloadFile) {
            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                if (callBack != null) {
                    callBack.onProgress(bytesWritten, totalSize);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                isSuccess = true;
                localPath =file.getAbsolutePath();
                YYIMLogger.d("下载成功！");
                // Only the changed columns are written here, while the failure paths save the
                // whole entity. Which path column is filled depends on downMark: compressed,
                // thumb, or otherwise the original column.
                ContentValues cv= new ContentValues();
                YYIMLogger.d("asd",file.getName());
                if(downMark==DOWNLOAD_COMPRESS){
                    YYIMLogger.d("asd","DOWNLOAD_COMPRESS");
                    cv.put("res_local", localPath);
                }else if(downMark == DOWNLOAD_THRUMB){
                    YYIMLogger.d("asd","DOWNLOAD_THRUMB");
                    cv.put("res_thumb_local", localPath);
                }else{
                    YYIMLogger.d("asd","DOWNLOAD_ORIGINAL");
                    cv.put("res_original_local", localPath);
                }
                // res_status 1 marks the resource as available and replaces the downloading value
                // 3 set for voice messages at the start.
                cv.put("res_status", 1);
                YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(entity.get_id()), cv);

                if (callBack != null) {
                    callBack.onSuccess(statusCode, headers, file.getAbsolutePath());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                isSuccess = false;
                YYIMLogger.d("下载失败！");

                // The in-memory entity is updated as well as the row, so the caller's object shows
                // the same failed status 2.
                entity.setRes_status(2);
                YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(entity.get_id()), entity.toContentValues());

                if (callBack != null) {
                    callBack.onFailure(statusCode, headers, throwable);
                }
            }
        };
        try {
            if (YMStorageUtil.checkDirPath(downloadDir)) {
                Map<String, String> urlMap = new HashMap<String, String>();
                String fromUser;
                if (YYIMSessionManager.getInstance().isAnonymous()) {  // 匿名登录
                    fromUser = JUMPManager.getInstance().getConnection().getUser(); // 获取uid作为fromUser
                } else {
                    fromUser = YYIMSessionManager.getInstance().getFullAccount();
                }
                urlMap.put("fromUser", fromUser);
                switch (downMark) {
                    case DOWNLOAD_ORIGINAL:
                        urlMap.put("mediaType", "1"); // 大图
                        break;
                    case DOWNLOAD_THRUMB:
                        urlMap.put("mediaType", "2"); // 缩略图
                        break;
                    case DOWNLOAD_COMPRESS:
                    default:
                        break;
                }
                urlMap.put("token", YYIMSessionManager.getInstance().getToken());
                url = UrlUtils.plusExtendUrlParam(url, urlMap);
                Header header = new BasicHeader("Range", "bytes=" + downLoadedSize + "-");
                syncHttpClient.get(context, url, new Header[]{header}, null, fileHttpResponseHandler);
            } else {
                throw new IOException("Cannot create " + downloadDir);
            }
        } catch (Exception e) {
            // Same reporting as the first overload, plus marking the row failed, so the message is
            // not left in the downloading state.
            isSuccess = false;
            entity.setRes_status(2);
            YYIMChatDBUtil.updateMessage(MessageDBTable.getContentURI(entity.get_id()), entity.toContentValues());
            if (callBack != null) {
                callBack.onFailure(MessageResConstantsUtils.RESPONSE_CODE_FILE_NON_EXIST, null, e);
            }
        }
        return isSuccess;
    }

    /**
     * Returns the result of the latest download run on this instance.
     */
    public boolean isSuccess(){
        return isSuccess;
    }

    /**
     * Returns null until a download on this instance succeeds.
     */
    public String getFilePath(){
        return localPath;
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. A null dir
     * falls back to the current working directory.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = (dir != null ? dir : new File("")).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so that a sibling counts as outside: base "/data/cache"
            // and target "/data/cache2/x" fail against "/data/cache/". The directory itself also
            // fails.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so the caller reports failure.
            return false;
        }
    }



}
