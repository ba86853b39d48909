package com.galnovex.sns.im.util.common;

import android.content.Context;

import java.io.File;

/**
 * 存储路径工具类: message resources live in the app's external cache directory (the internal one
 * when no external storage is available), one sub-directory per kind.
 */
public class YMStorageUtil {

    /**
     * 消息资源缓存目录: file messages (type 4) go to "file", voice (64) to "audio", every other
     * type (images, public-account covers, locations, shares) to "image". The directory is not
     * created here; see {@link #checkDirPath(File)}.
     */
    public static File getCachePath(Context context, int msgType) {
        // getExternalCacheDir returns null when external storage is not available.
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        String dir;
        switch (msgType) {
            case 4:
                dir = "file";
                break;
            case 64:
                dir = "audio";
                break;
            default:
                dir = "image";
                break;
        }
        return new File(base, dir);
    }

    /**
     * 图片目录(已创建), where images are prepared for sending.
     */
    public static File getImagePath(Context context) {
        // Type 8 falls to the default branch, which is the "image" directory.
        File dir = getCachePath(context, 8);
        checkDirPath(dir);
        return dir;
    }

    /**
     * 确保目录存在: true when the directory exists or was created.
     */
    public static boolean checkDirPath(File dir) {
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists. A plain file at this path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }
}
