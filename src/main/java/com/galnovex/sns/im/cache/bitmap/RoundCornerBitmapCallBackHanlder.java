/*
 * Decodes the cached bytes, crops the image around its centre with BitmapUtils, and rounds its
 * corners. The radius is one tenth of the shorter side.
 */
package com.galnovex.sns.im.cache.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnovex.sns.im.util.common.BitmapUtils;

/**
 * 圆角处理类
 */
public class RoundCornerBitmapCallBackHanlder extends BitmapCallBackHanlder {

    @Override
    protected Bitmap createBitmapFromByte(byte[] buffer) {
        Bitmap tempBitmap = BitmapFactory.decodeByteArray(buffer, 0,
                buffer.length);
        // Null tells the base class to show the default image.
        if (tempBitmap == null) {
            return null;
        }
        Bitmap retBitmap = BitmapUtils.resizeBitmapByCenterCrop(tempBitmap,
                1);
        // 圆角半径取短边的十分之一
        int cornerPx = Math.min(retBitmap.getWidth(), retBitmap.getHeight()) / 10;
        // A 200×150 crop gives a radius of 150 / 10 = 15 px.
        return BitmapUtils.toRoundCornerBitmap(retBitmap, cornerPx);
    }

}
