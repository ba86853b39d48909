/*
 * Keeps byte buffers by string key in two levels: an in-memory LruCache bounded by bytes, and a
 * directory under the app cache dir with one file per key, named from the key's MD5.
 * addBufferToCache writes both levels at once. A disk read hands back the bytes without putting
 * them in memory, so callers check memory first, then disk, and add what they load. Every disk
 * step runs under one lock and is skipped when diskCacheEnabled is false; a failed read gives null
 * and a failed write leaves the entry in memory only.
 */
package com.galnovex.sns.im.cache;

import android.content.Context;
import android.util.LruCache;

import com.galnovex.sns.im.util.common.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 两级文件缓存：内存（LRU）和磁盘（应用缓存目录下的子目录，每个键一个文件）
 */
public class BaseFileCache {

    /**
     * 缓存参数
     */
    public static class CacheParams {
        /**
         * When false, every disk method returns or does nothing and the cache works from memory
         * alone.
         */
        public boolean diskCacheEnabled = true;
        /** 磁盘缓存目录 */
        public File diskCacheDir;

        /**
         * @param context 上下文
         * @param dirName 缓存目录名（位于应用缓存目录下）
         */
        public CacheParams(Context context, String dirName) {
            // Only the path is set here; the directory itself is made by initDiskCache or by the
            // first addBufferToCache.
            this.diskCacheDir = new File(context.getCacheDir(), dirName);
        }
    }

    private final CacheParams cacheParams;

    /** 内存缓存，大小（字节）为最大可用内存的1/8 */
    private final LruCache<String, byte[]> memCache;

    /**
     * Serializes all file work in the directory; the LruCache guards itself, so memory access
     * takes no lock.
     */
    private final Object diskCacheLock = new Object();

    public BaseFileCache(CacheParams cacheParams) {
        this.cacheParams = cacheParams;
        // The budget is in bytes: with a 256 MB heap limit, entries may add up to 32 MB before the
        // least recently used ones are evicted.
        this.memCache = new LruCache<String, byte[]>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                // Counting each entry by its array length is what makes the budget above a byte
                // count rather than an entry count.
                return value.length;
            }
        };
    }

    /**
     * 创建磁盘缓存目录
     */
    public void initDiskCache() {
        if (cacheParams.diskCacheEnabled) {
            synchronized (diskCacheLock) {
                cacheParams.diskCacheDir.mkdirs();
            }
        }
    }

    public byte[] getBufferFromMemCache(String key) {
        return memCache.get(key);
    }

    public void addBufferToMemCache(String key, byte[] data) {
        // Null keys or data are dropped, since LruCache.put throws on either.
        if (key != null && data != null) {
            memCache.put(key, data);
        }
    }

    /**
     * @return 磁盘中的数据（byte[]），不存在时为null
     */
    public Object getBufferFromDiskCache(String key) {
        if (!cacheParams.diskCacheEnabled) {
            return null;
        }
        synchronized (diskCacheLock) {
            File file = getDiskFile(key);
            if (!file.isFile()) {
                return null;
            }
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                // The buffer is sized from the file length, cast to int, and filled by the loop
                // below.
                byte[] data = new byte[(int) file.length()];
                int offset = 0;
                int read;
                // The loop ends when the buffer is full or read reports the end of the stream.
                while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0) {
                    offset += read;
                }
                // The bytes are not put into the memory cache here; a caller that wants them there
                // adds them itself.
                return data;
            } catch (IOException e) {
                return null;
            } finally {
                closeQuietly(in);
            }
        }
    }

    /**
     * 同时写入内存和磁盘缓存
     */
    public void addBufferToCache(String key, byte[] data) {
        if (key == null || data == null) {
            return;
        }
        addBufferToMemCache(key, data);
        if (cacheParams.diskCacheEnabled) {
            synchronized (diskCacheLock) {
                // The directory is made here too, so writing works when initDiskCache was never
                // called or the directory was removed.
                cacheParams.diskCacheDir.mkdirs();
                OutputStream out = null;
                try {
                    // Opening the stream truncates any earlier file for the same key, so adding a
                    // key again replaces its data.
                    out = new FileOutputStream(getDiskFile(key));
                    out.write(data);
                } catch (IOException e) {
                    // the entry stays in memory only
                } finally {
                    closeQuietly(out);
                }
            }
        }
    }

    public void remove(String key) {
        memCache.remove(key);
        if (cacheParams.diskCacheEnabled) {
            synchronized (diskCacheLock) {
                // Deleting a file that does not exist only returns false, which is ignored.
                getDiskFile(key).delete();
            }
        }
    }

    /**
     * 清空内存和磁盘缓存
     */
    public void clearCache() {
        memCache.evictAll();
        if (cacheParams.diskCacheEnabled) {
            synchronized (diskCacheLock) {
                // listFiles gives null when the directory does not exist, and then there is
                // nothing to delete; the directory itself is kept.
                File[] files = cacheParams.diskCacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Disk entries are written when added, so there is nothing left to flush.
     */
    public void flush() {
    }

    /**
     * No file is held open between calls, so closing only drops the memory cache.
     */
    public void close() {
        memCache.evictAll();
    }

    /**
     * 键的MD5作为文件名
     */
    private File getDiskFile(String key) {
        String name;
        try {
            // Hashing maps any key, including one with path characters, to a plain file name, and
            // equal keys always reach the same file.
            name = MD5Util.toHex(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the file is named by the key's decimal hashCode.
            name = String.valueOf(key.hashCode());
        } catch (IOException e) {
            // The IOException branch covers an unsupported UTF-8 encoding and uses the same
            // hashCode name.
            name = String.valueOf(key.hashCode());
        }
        return new File(cacheParams.diskCacheDir, name);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
