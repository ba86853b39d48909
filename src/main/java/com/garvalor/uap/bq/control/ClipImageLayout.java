package com.garvalor.uap.bq.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片裁剪框 (crop_image_layout@clipImageLayout): shows the whole picture with a square frame
 * over its centre; clip() returns the part of the picture inside the frame.
 */
public class ClipImageLayout extends View {
	private Bitmap bitmap;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint shadePaint = new Paint();
	private final Paint framePaint = new Paint();
	private final Rect source = new Rect();
	private final Rect target = new Rect();

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		shadePaint.setColor(Color.argb(0x99, 0, 0, 0));
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		// The frame line is 2dp wide, in pixels for the screen density.
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}

	/** 裁剪: the centre square of the picture, or null if no picture is set */
	public Bitmap clip() {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// This matches the frame drawn in onDraw because both are the centre square and the
		// scaling is uniform. Example: a 1280x960 picture in a 1080x1920 view has scale 0.84375
		// and is shown 1080x810. The frame is 810 wide at x 135, and the clip is 960 wide at x 160
		// (160 x 0.84375 = 135).
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
				(bitmap.getHeight() - size) / 2, size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before layout the view size is 0 and the scale would be 0, so nothing is drawn.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		// The picture is scaled to fit the view and centred.
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
		int w = Math.round(bitmap.getWidth() * scale);
		int h = Math.round(bitmap.getHeight() * scale);
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		source.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		target.set(left, top, left + w, top + h);
		canvas.drawBitmap(bitmap, source, target, bitmapPaint);

		// The frame is the centre square of the shown picture; the rest is shaded.
		int size = Math.min(w, h);
		int frameLeft = (getWidth() - size) / 2;
		int frameTop = (getHeight() - size) / 2;
		int frameRight = frameLeft + size;
		int frameBottom = frameTop + size;
		// Four bands around the frame are shaded (above, below, left, right), so the inside of the
		// frame stays clear.
		canvas.drawRect(0, 0, getWidth(), frameTop, shadePaint);
		canvas.drawRect(0, frameBottom, getWidth(), getHeight(), shadePaint);
		canvas.drawRect(0, frameTop, frameLeft, frameBottom, shadePaint);
		canvas.drawRect(frameRight, frameTop, getWidth(), frameBottom, shadePaint);
		canvas.drawRect(frameLeft, frameTop, frameRight, frameBottom, framePaint);
	}
}
