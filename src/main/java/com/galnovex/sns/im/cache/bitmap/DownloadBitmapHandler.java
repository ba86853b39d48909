/*
 * Turns a data key into a full file url, downloads it over HTTP into memory, and shrinks the image
 * by a power-of-two sample so its sides stay at least imageSize. The result is encoded bytes
 * rather than a Bitmap, so it can go into the byte cache; each failure along the way gives null.
 * The cache hooks do nothing, as the file cache keeps the data.
 */
package com.galnovex.sns.im.cache.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnovex.sns.im.cache.ICacheDataProcessHandler;
import com.galnovex.sns.im.log.YYIMLogger;
import com.galnovex.sns.im.util.JUMPHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片：数据键为图片地址或文件服务器上的文件键，下载后按指定尺寸缩小
 */
public class DownloadBitmapHandler implements ICacheDataProcessHandler {

    private static final String TAG = "DownloadBitmapHandler";

    /**
     * Thirty seconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30 * 1000;

    /** 目标尺寸（像素），图片宽高均不小于该值时按2的倍数缩小 */
    private final int imageSize;

    /**
     * @param context   上下文（下载不使用）
     * @param imageSize 目标尺寸（像素）
     */
    public DownloadBitmapHandler(Context context, int imageSize) {
        this.imageSize = imageSize;
    }

    /**
     * Returns the downloaded image re-encoded at the reduced size, or null when the download
     * fails or the data is not an image.
     */
    @Override
    public byte[] processData(Object data) {
        // Any key is turned into a string first; a key with no file path gives null before any
        // network work.
        String url = JUMPHelper.getFullFilePath(String.valueOf(data));
        if (url == null) {
            return null;
        }
        byte[] buffer = download(url);
        if (buffer == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
        // Data that is not an image leaves the sizes non-positive, which ends here with null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles the sample while both halved sides stay at or above imageSize: a 1000x800 image
        // with imageSize 200 passes at 2 (500x400) and 4 (250x200), stops at 8 (125 wide), and is
        // decoded at 4 to about 250x200.
        while (options.outWidth / (sampleSize * 2) >= imageSize
                && options.outHeight / (sampleSize * 2) >= imageSize) {
            sampleSize *= 2;
        }
        if (sampleSize == 1) {
            // When no reduction applies, the downloaded bytes are returned as they are, in their
            // own format.
            return buffer;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A reduced image is always re-encoded as PNG, whatever the source format; PNG ignores the
        // quality value.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The bitmap is only needed for encoding, so its pixels are released right after.
        bitmap.recycle();
        return out.toByteArray();
    }

    private byte[] download(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200, including redirects, gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // Network and stream errors are logged and turned into null like the other failures.
            YYIMLogger.d(TAG, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The downloaded data is kept by the file cache only, so there is no cache of its own to set
     * up, clear, flush or close.
     */
    @Override
    public void initDiskCacheInternal() {
    }

    @Override
    public void clearCacheInternal() {
    }

    @Override
    public void flushCacheInternal() {
    }

    @Override
    public void closeCacheInternal() {
    }
}
