/*
 * Decodes the full buffer at its own size with no options; data that is not an image gives null.
 */
package com.galnovex.sns.im.cache.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 原样显示图片
 */
public class NormalBitmapCallBackHanlder extends BitmapCallBackHanlder {

    @Override
    protected Bitmap createBitmapFromByte(byte[] buffer) {
        return BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
    }
}
