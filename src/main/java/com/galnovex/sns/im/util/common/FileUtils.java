/*
 * Static helpers for files: the name and extension are split at the last dot, bytes are copied in
 * 8 KB chunks, a bitmap is written as JPEG, and a file's contents are hashed with MD5. I/O errors
 * are logged at debug level and turned into no result (null, or nothing more written) instead of
 * being thrown.
 */
package com.galnovex.sns.im.util.common;

import android.graphics.Bitmap;

import com.galnovex.sns.im.log.YYIMLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 在文件名(扩展名之前)追加后缀: ("a.jpg", "_thrumb") gives "a_thrumb.jpg"; a name without
     * extension gets the suffix at its end.
     */
    public static String appendFileName(String fileName, String suffix) {
        // The last dot is used, so "a.b.jpg" with "_t" becomes "a.b_t.jpg".
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return fileName + suffix;
        }
        return fileName.substring(0, dot) + suffix + fileName.substring(dot);
    }

    /**
     * 获取扩展名(不含点), or "" when the name has none.
     */
    public static String getExt(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // "archive.tar.gz" gives "gz", and "name." gives "".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * 复制文件; a failure is logged and leaves the target incomplete.
     */
    public static void copyFile(String srcPath, String destPath) {
        try {
            InputStream in = new FileInputStream(srcPath);
            try {
                OutputStream out = new FileOutputStream(destPath);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 only at end of stream; only the count actually read is
                    // written, so a short final chunk adds no stale bytes.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // The nested finally blocks close the output before the input, and both close
                    // even when the copy throws.
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            YYIMLogger.d(e);
        }
    }

    /**
     * 将图片压缩(JPEG, 质量80)写入文件; a null bitmap writes nothing.
     */
    public static void compressBmpToFile(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return;
        }
        try {
            // FileOutputStream truncates an existing file, so the old contents are replaced.
            OutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            YYIMLogger.d(e);
        }
    }

    /**
     * 文件内容的MD5(小写十六进制), or null when the file cannot be read.
     */
    public static String getFileMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // A 16-byte MD5 digest becomes 32 lower-case hex characters.
            return MD5Util.toHex(digest.digest());
        } catch (IOException e) {
            YYIMLogger.d(e);
            return null;
        } catch (NoSuchAlgorithmException e) {
            YYIMLogger.d(e);
            return null;
        }
    }
}
