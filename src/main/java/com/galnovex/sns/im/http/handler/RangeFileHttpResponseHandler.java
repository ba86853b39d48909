/*
 * Downloads into a file, resuming from the bytes already there. prepareRequest records the file
 * length as offset and asks the server for the rest. sendResponse then decides by status whether
 * to keep, replace or extend the file, and reports through onSuccess or onFailure. sendFailure
 * covers requests that got no response.
 */
package com.galnovex.sns.im.http.handler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 断点续传下载回调: asks only for the bytes after those already in the target file and appends
 * them to it. A 206 answer is appended; a 200 answer (the server ignored the range) replaces the
 * file; 416 means nothing is left to fetch, so the file counts as complete.
 */
public abstract class RangeFileHttpResponseHandler extends BaseHttpResponseHandler {

    private final File file;
    /** Bytes already in the file when the request was sent. */
    private long offset;

    public RangeFileHttpResponseHandler(File file) {
        this.file = file;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, File file);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);

    @Override
    public void prepareRequest(HttpUriRequest request) {
        // Measured just before sending, e.g. a 1000-byte file gives Range: bytes=1000-, while a
        // missing or empty file sends no Range and fetches the whole body.
        offset = file.exists() ? file.length() : 0;
        if (offset > 0) {
            request.setHeader("Range", "bytes=" + offset + "-");
        }
    }

    @Override
    public void sendResponse(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        Header[] headers = response.getAllHeaders();
        if (statusCode == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
            onSuccess(statusCode, headers, file);
            return;
        }
        // The body is not read and the file is not touched.
        if (statusCode < 200 || statusCode >= 300) {
            onFailure(statusCode, headers,
                    new HttpResponseException(statusCode, response.getStatusLine().getReasonPhrase()), file);
            return;
        }
        boolean append = statusCode == HttpStatus.SC_PARTIAL_CONTENT;
        // For 206 the progress count starts from the bytes already held, so it covers the whole
        // file; for 200 it restarts at 0 and the stream below truncates the file.
        long written = append ? offset : 0;
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            long length = entity.getContentLength();
            // E.g. offset 1000 and a 206 body of 500 bytes give a total of 1500; an unknown length
            // gives -1.
            int total = length < 0 ? -1 : (int) (written + length);
            try {
                InputStream in = entity.getContent();
                OutputStream out = new FileOutputStream(file, append);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        written += read;
                        onProgress((int) written, total);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } catch (IOException e) {
                // Bytes written before the error stay in the file, so the next request resumes
                // from there.
                onFailure(statusCode, headers, e, file);
                return;
            }
        }
        onSuccess(statusCode, headers, file);
    }

    @Override
    public void sendFailure(Throwable error) {
        // Status 0 and null headers mark a request that got no response.
        onFailure(0, null, error, file);
    }
}
