/*
 * Draws a label inside an arrow-like outline, one step of a row of such segments. The type field
 * picks the outline shape and whether it is stroked or filled, and the text is then centred inside
 * it. The setters only store the theme colour, text colour, label and type; none of them calls
 * invalidate, so a change shows on the next draw. onMeasure posts a task that copies the laid-out
 * size into width and Height and redraws, and onDraw builds its path from those two fields.
 */
package com.garvalor.uap.bq.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

public class DrawTextView extends TextView {
    private String theme = "#63c2c2";
    private int type = 0;
    private String text = "";
    private String textColor = "#63c2c2";
    /**
     * Filled in only by the task posted from onMeasure; until that task runs both are 0 and onDraw
     * draws at zero size.
     */
    int width, Height;
	public DrawTextView(Context context) {
		super(context);
	}

	public DrawTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrawTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setTextColor(String color) {
		this.textColor = color;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	/**
	 * Overloads TextView's setText for a String and keeps the value in this field, which onDraw
	 * paints itself, instead of handing it to TextView.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		Path path = new Path();
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStrokeWidth(1);
		// parseColor throws IllegalArgumentException if theme is not a colour string it can read,
		// such as "#63c2c2".
		mPaint.setColor(Color.parseColor(theme));
		// Types 0 and 2 trace the same pentagon, a box whose right edge points out 30 px; types 1
		// and 3 also cut a 30 px notch into the left edge. Types 0 and 3 are stroked outlines,
		// while 1 and 2 keep the Paint's default fill.
		if (type == 0) // 左选
		{
			mPaint.setStyle(Paint.Style.STROKE);
			path.moveTo(0, 0);
			path.lineTo(width - 30, 0);
			path.lineTo(width, Height / 2);
			path.lineTo(width - 30, Height);
			path.lineTo(0, Height);
			path.close();
			canvas.drawPath(path, mPaint);
			// reset drops the stroke style and theme colour, so the text is drawn filled in the
			// text colour.
			mPaint.reset();
			// 绘制文字
			mPaint.setTextSize(36);
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.parseColor(textColor));
			float tX = (width - getFontlength(mPaint, text)) / 2;
			// Centres the text box vertically, then adds -ascent plus leading to step from its top
			// down to the baseline; with Height 80, ascent -33, descent 9 and leading 0 this gives
			// (80 - 42) / 2 + 33 = 52.
			float tY = (Height - getFontHeight(mPaint)) / 2
					+ getFontLeading(mPaint);
			canvas.drawText(text, tX, tY, mPaint);
		}
		if (type == 1) // 中选
		{
			path.moveTo(0, 0);
			path.lineTo(width - 30, 0);
			path.lineTo(width, Height / 2);
			path.lineTo(width - 30, Height);
			path.lineTo(0, Height);
			path.lineTo(30, Height / 2);
			path.close();
			canvas.drawPath(path, mPaint);
			mPaint.reset();
			// 绘制文字
			mPaint.setTextSize(36);
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.parseColor(textColor));
			float tX = (width - getFontlength(mPaint, text)) / 2;
			float tY = (Height - getFontHeight(mPaint)) / 2
					+ getFontLeading(mPaint);
			canvas.drawText(text, tX, tY, mPaint);
		}
		if (type == 2) // 右选
		{
			path.moveTo(0, 0);
			path.lineTo(width - 30, 0);
			path.lineTo(width, Height / 2);
			path.lineTo(width - 30, Height);
			path.lineTo(0, Height);
			path.close();
			canvas.drawPath(path, mPaint);
			mPaint.reset();
			// 绘制文字
			mPaint.setTextSize(36);
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.parseColor(textColor));
			float tX = (width - getFontlength(mPaint, text)) / 2;
			float tY = (Height - getFontHeight(mPaint)) / 2
					+ getFontLeading(mPaint);
			canvas.drawText(text, tX, tY, mPaint);
		}
		if (type == 3) // 单独
		{
			mPaint.setStyle(Paint.Style.STROKE);
			path.moveTo(0, 0);
			path.lineTo(width - 30, 0);
			path.lineTo(width, Height / 2);
			path.lineTo(width - 30, Height);
			path.lineTo(0, Height);
			path.lineTo(30, Height / 2);
			path.close();
			canvas.drawPath(path, mPaint);
			mPaint.reset();
			// 绘制文字
			mPaint.setTextSize(36);
			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.parseColor(textColor));
			float tX = (width - getFontlength(mPaint, text)) / 2;
			float tY = (Height - getFontHeight(mPaint)) / 2
					+ getFontLeading(mPaint);
			canvas.drawText(text, tX, tY, mPaint);
		}
	}

	public static float getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	public static float getFontLeading(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this is the distance from the top of a line to its baseline, plus
		// any leading.
		return fm.leading - fm.ascent;
	}

	public static float getFontlength(Paint paint, String str) {
		return paint.measureText(str);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// getWidth and getHeight are not settled during measure, so the size is read in a posted
		// task after layout, and invalidate repaints with it.
		post(new Runnable() {
			@Override
			public void run() {
				width = getWidth();
				Height = getHeight();
				invalidate();
			}
		});
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}
	
 
}
