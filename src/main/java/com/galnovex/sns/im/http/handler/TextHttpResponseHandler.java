package com.galnovex.sns.im.http.handler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * 文本响应回调: a 2xx status gives {@link #onSuccess} with the body as text; any other status, or
 * no response at all (status 0), gives {@link #onFailure}.
 */
public abstract class TextHttpResponseHandler extends BaseHttpResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    @Override
    public void sendResponse(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        Header[] headers = response.getAllHeaders();
        String body;
        try {
            HttpEntity entity = response.getEntity();
            // The charset named by the response wins; without one the body is read as UTF-8.
            body = entity == null ? null : EntityUtils.toString(entity, "UTF-8");
        } catch (IOException e) {
            // A read error reports the real status but no body, even for a 2xx status.
            onFailure(statusCode, headers, null, e);
            return;
        }
        // The body is read before the status is checked, so error responses also pass their text
        // to onFailure.
        if (statusCode >= 200 && statusCode < 300) {
            onSuccess(statusCode, headers, body);
        } else {
            onFailure(statusCode, headers, body,
                    new HttpResponseException(statusCode, response.getStatusLine().getReasonPhrase()));
        }
    }

    @Override
    public void sendFailure(Throwable error) {
        onFailure(0, null, null, error);
    }
}
