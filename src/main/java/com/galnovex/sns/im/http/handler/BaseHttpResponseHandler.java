package com.galnovex.sns.im.http.handler;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 响应回调基类: what {@link com.galnovex.sns.im.http.SyncHttpClient} calls for one request, on the
 * calling thread and before the request method returns.
 */
public abstract class BaseHttpResponseHandler {

    /**
     * Reports progress of the request body being sent (and, for file downloads, of the body being
     * received). totalSize is -1 when the length is not known.
     */
    public void onProgress(int bytesWritten, int totalSize) {
    }

    /**
     * Lets the handler add to the request before it is sent.
     */
    public void prepareRequest(HttpUriRequest request) {
    }

    /**
     * Handles a response that arrived, whatever its status; the handler reads the body.
     */
    public abstract void sendResponse(HttpResponse response);

    /**
     * Handles a request that got no response (connection or protocol error).
     */
    public abstract void sendFailure(Throwable error);
}
