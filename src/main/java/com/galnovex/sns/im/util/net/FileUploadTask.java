/*
 * Uploads a single file for the wall-space feature with one blocking HTTP post, then exposes the
 * outcome through getters. upload builds the query metadata (creator, token, name, size, the
 * caller's extra params and an optional muc flag) and sends the file as multipart part "file1"
 * with an Authorization header. The response handler fills isSuccess, code and downLoadPath, so
 * getCode and getDownLoadPath are only meaningful after upload returns. An instance keeps the
 * values from its last call.
 */
package com.galnovex.sns.im.util.net;

import android.util.Log;

import com.galnovex.sns.im.http.RequestParams;
import com.galnovex.sns.im.http.SyncHttpClient;
import com.galnovex.sns.im.http.handler.TextHttpResponseHandler;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.message.UrlUtils;
import com.galnovex.sns.im.wallspace.WallSpaceManager;
import com.galnovex.sns.im.wallspace.wsconfig.WSConfigUtil;
import com.galnovex.sns.im.wallspace.wsconfig.WSSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.json.JSONObject;
import org.jump.util.StringUtils;

public class FileUploadTask {

    /**
     * Set by the response handler; false when upload returns early before posting.
     */
    private boolean isSuccess;
    private String downLoadPath;
    private String thumbPath;
    /**
     * -1 means no HTTP response has arrived yet; otherwise it holds the status code from the
     * success or the failure handler.
     */
    private int code = -1;

    public String getDownLoadPath() {
        return downLoadPath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getCode() {
        return code;
    }

    /**
     * 文件上传方法
     *
     * @param file
     * @param fileName
     * @param params
     * @return
     */
    public boolean upload(final File file, String fileName, String user, Map<String, Object> params) {
        // Delegates with muc=false, so no "muc" parameter is added.
        return upload(file, fileName, user, params, false);
    }

    /**
     * 文件上传方法
     *
     * @param file
     * @param fileName
     * @param params
     * @return
     */
    public boolean upload(final File file, String fileName, String user, Map<String, Object> params, boolean muc) {
        SyncHttpClient syncHttpClient = new SyncHttpClient();
        // The header uses getToken(false), while the "token" query parameter below uses
        // getToken(true).
        syncHttpClient.addHeader("Authorization", WallSpaceManager.getInstance().getToken(false));
        RequestParams urlParams = new RequestParams();
        Map<String, String> urlMap = new HashMap<String, String>();
        try {
            urlMap.put("creator", user);
        } catch (Exception e) {
            YYIMLogger.d(e);
            return false;
        }
        String cachedToken = WallSpaceManager.getInstance().getToken(true);
        // Logs only whether the token is null, not its value.
        Log.i("upload", "cached token is set: " + (cachedToken != null));
        urlMap.put("token", WallSpaceManager.getInstance().getToken(true));
        try {
            urlMap.put("name", URLEncoder.encode(fileName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getName(), "not support: " + e);
        }
        urlMap.put("uploaded", "0");
        urlMap.put("size", Long.toString(file.length()));
        Iterator iter;
        Entry<?, ?> entry;
        // Caller entries are copied after the fixed keys, so a caller key such as "size" replaces
        // the computed one; each key is cast to String and each value is converted with
        // toString().
        if (params != null) {
            iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                entry = (Entry<?, ?>) iter.next();
                urlMap.put((String) entry.getKey(), entry.getValue().toString());
            }
        }
        // Adds "muc"="1" only for group uploads; otherwise the key is absent.
        if(muc){
            urlMap.put("muc", String.valueOf(1));
        }
        try {
            urlParams.put("file1", file);
        } catch (FileNotFoundException e) {
            YYIMLogger.d(e);
            return false;
        }
        String etp = WSSettings.getInstance().getEtpKey();
        String app = WSSettings.getInstance().getAppKey();
        String uploadPath = WSConfigUtil.getFileUploadServer() + "/" + app + "/" + etp + "/upload";
        uploadPath = UrlUtils.plusExtendUrlParam(uploadPath, urlMap);
        if (StringUtils.isEmpty(uploadPath)) {
            YYIMLogger.d("empty upload path!");
            return false;
        }
        // The request is synchronous, so isSuccess, code and downLoadPath are set by the time post
        // returns.
        syncHttpClient.post(WallSpaceManager.getInstance().getAppContext(), uploadPath, urlParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                YYIMLogger.d(responseString);
                // Status codes of 200 and other 2xx values both reach this handler, and only 200
                // counts as success.
                code = statusCode;
                try {
                    JSONObject fileResult = new JSONObject(responseString);
                    if (statusCode == 200) {
                        // optString yields "" if "attachId" is missing, which still leaves
                        // isSuccess true.
                        downLoadPath = fileResult.optString("attachId");
                        Log.e("Message updalo", downLoadPath+thumbPath);
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                } catch (Exception e) {
                    YYIMLogger.d(e);
                    isSuccess = false;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                YYIMLogger.d(responseString);
                Log.e("UploadTask", responseString+throwable);
                // The code is recorded even on failure, so callers can tell server errors apart
                // from an early false return, when code stays -1.
                code = statusCode;
                isSuccess = false;
            }
        });
        return isSuccess;
    }
}
