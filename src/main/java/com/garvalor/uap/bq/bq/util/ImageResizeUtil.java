package com.garvalor.uap.bq.bq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片处理的工具方法. The bitmap methods return null for a null bitmap, so a failed decode can be
 * passed through.
 */
public class ImageResizeUtil {

	/**
	 * 缩放图片 to w x h. A width or height of 0 or less (a view that is not measured yet) returns
	 * the bitmap unchanged.
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		// The last argument turns on filtering, which smooths the scaled pixels.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 圆角图片 with corners of the given radius in pixels.
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded shape is drawn first. SRC_IN then keeps the bitmap's pixels only where that
		// shape was painted, so swapping these steps loses the corners.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 圆形图片: the centre square of the bitmap cut to a circle, with a white ring of the given
	 * width in pixels on its edge.
	 */
	public static Bitmap getCircleimage(Bitmap bitmap, int borderWidth) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float radius = size / 2f;
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is the centred square. For 300x200, size is 200 and left is 50.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		if (borderWidth > 0) {
			Paint border = new Paint();
			border.setAntiAlias(true);
			border.setColor(Color.WHITE);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(borderWidth);
			// A stroke is centred on its path, so insetting the radius by half the width keeps the
			// ring inside the bitmap. For size 200 and width 10, the circle has radius 95 and the
			// ring covers 90 to 100.
			canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
		}
		return output;
	}

	/**
	 * 图片Uri对应的文件路径. A file Uri gives its path; a content Uri gives the path of a copy in the
	 * app's cache directory. Returns null if the picture cannot be read.
	 */
	public static String getFilePath(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			// The copy always goes to this one name, so each call overwrites the previous copy.
			File file = new File(context.getCacheDir(), "album_image");
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The path is returned while out is still open; the finally block closes both streams
			// before the caller gets it.
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}
}
