package com.galnovex.sns.im.util.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /** Edge length of a default user icon. */
    private static final int DEFAULT_ICON_SIZE = 120;

    /** Background colours of default user icons, picked by the name's hash. */
    private static final int[] ICON_COLORS = {0xFF5B9BD5, 0xFF70AD47, 0xFFED7D31, 0xFFA5A5A5, 0xFFFFC000, 0xFF4472C4};

    /**
     * 生成默认头像: a square in a colour chosen by the name, with the name's last (up to) two
     * characters in white in the middle.
     */
    public static Bitmap createDefaultUserBitmap(String name) {
        Bitmap bitmap = Bitmap.createBitmap(DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE, Bitmap.Config.ARGB_8888);
        // A null name hashes as 0 and so always gets the first colour.
        int hash = name == null ? 0 : name.hashCode();
        // Masking off the sign bit keeps the index non-negative. A negative hash taken with %
        // alone would give a negative index.
        bitmap.eraseColor(ICON_COLORS[(hash & 0x7fffffff) % ICON_COLORS.length]);
        drawName(bitmap, name);
        return bitmap;
    }

    /**
     * 在默认图片上生成头像: the given image scaled to the icon size, with the name drawn over it as
     * in {@link #createDefaultUserBitmap(String)}.
     */
    public static Bitmap createDefaultUserBitmap(String name, Bitmap defaultImage) {
        Bitmap bitmap = Bitmap.createBitmap(DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With a null source rect, the whole image is scaled into the icon. The filter flag
        // smooths the scaling.
        canvas.drawBitmap(defaultImage, null, new Rect(0, 0, DEFAULT_ICON_SIZE, DEFAULT_ICON_SIZE), new Paint(Paint.FILTER_BITMAP_FLAG));
        drawName(bitmap, name);
        return bitmap;
    }

    private static void drawName(Bitmap bitmap, String name) {
        if (name == null || name.length() == 0) {
            return;
        }
        // Only the last two characters are drawn. For example, "Alice" shows "ce".
        String text = name.length() > 2 ? name.substring(name.length() - 2) : name;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The text size is a third of the width, so 40 px on a 120 px icon.
        paint.setTextSize(bitmap.getWidth() / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their mean centres the glyphs
        // vertically rather than putting the baseline at mid-height.
        float baseline = bitmap.getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        new Canvas(bitmap).drawText(text, bitmap.getWidth() / 2f, baseline, paint);
    }

    /**
     * 居中裁剪: the largest centred part of the bitmap whose width is ratio times its height
     * (ratio 1 gives a square).
     */
    public static Bitmap resizeBitmapByCenterCrop(Bitmap bitmap, int ratio) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Ratio must be at least 1. For 400x300 with ratio 1 the crop is 300x300 at x 50. With
        // ratio 2 it is 400x200 at y 50.
        int cropWidth = Math.min(width, height * ratio);
        int cropHeight = cropWidth / ratio;
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }

    /**
     * 圆角图片: a copy with its corners rounded to the given radius in pixels, transparent outside.
     */
    public static Bitmap toRoundCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
