package com.galnovex.sns.im.util.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.galnovex.sns.im.log.YYIMLogger;

import java.io.IOException;

/**
 * 本地大图工具类
 */
public class LocalBigImageUtil {

    /**
     * 按尺寸采样读取图片: decodes with the largest power-of-two sample size that still leaves the
     * image at least width x height, so a big photo is not loaded whole.
     *
     * @return the bitmap, or null when the file cannot be decoded
     */
    public static Bitmap getBitmapFromFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Width and height must be positive. For example, a 4000x3000 file with a target of
        // 800x600 stops at sample size 4, which gives 1000x750.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 读取图片的旋转角度 (EXIF orientation): 0, 90, 180 or 270.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Mirrored and transposed orientations fall to the default and count as 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            YYIMLogger.d(e);
            return 0;
        }
    }

    /**
     * 旋转图片; the source bitmap is recycled when a new one is made. A null bitmap stays null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // createBitmap can return the source itself when nothing changes, such as at 0 degrees. In
        // that case it must not be recycled.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            // After this, callers must use only the returned bitmap.
            bitmap.recycle();
        }
        return rotated;
    }
}
