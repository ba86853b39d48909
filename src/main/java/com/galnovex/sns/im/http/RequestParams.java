package com.galnovex.sns.im.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数: text values go as query (GET) or form (POST/PUT) parameters; a file makes the
 * request body multipart, with the text values as further parts.
 */
public class RequestParams {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * This is a list, not a map, so it keeps insertion order and lets add repeat a key.
     */
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();
    /**
     * Keeps file parts in put order; a second file under the same key replaces the first.
     */
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    /**
     * Adds a value; an earlier value under the same key is kept, so the key is sent twice.
     */
    public void add(String key, String value) {
        params.add(new BasicNameValuePair(key, value));
    }

    /**
     * Sets a value, replacing any earlier value under the same key.
     */
    public void put(String key, String value) {
        // Every earlier value for the key is removed, not just the first. The new value is then
        // appended, so it moves to the end of the order.
        Iterator<NameValuePair> it = params.iterator();
        while (it.hasNext()) {
            if (it.next().getName().equals(key)) {
                it.remove();
            }
        }
        add(key, value);
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    /**
     * Adds a file part.
     *
     * @throws FileNotFoundException if the file is null or does not exist
     */
    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        files.put(key, file);
    }

    /**
     * The text values URL-encoded as a query string (files are not part of it).
     */
    String getQueryString() {
        return URLEncodedUtils.format(params, UTF_8);
    }

    /**
     * The request body: multipart when a file was put, a URL-encoded form otherwise.
     */
    HttpEntity getEntity() {
        if (files.isEmpty()) {
            // With no files the body is a plain form, even when there are no params.
            return new UrlEncodedFormEntity(params, UTF_8);
        }
        // Browser-compatible mode writes the part headers in UTF-8, so non-ASCII file names survive.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF_8);
        ContentType textType = ContentType.create("text/plain", UTF_8);
        // Text parts are written before file parts, each group in the order it was added.
        for (NameValuePair param : params) {
            builder.addTextBody(param.getName(), param.getValue(), textType);
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            builder.addBinaryBody(file.getKey(), file.getValue(), ContentType.APPLICATION_OCTET_STREAM, file.getValue().getName());
        }
        return builder.build();
    }
}
