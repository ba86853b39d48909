/*
 * Draws a text label inside an arrow-shaped polygon that points right, for use as a step marker.
 * The shape is filled with fillColor, outlined with tintColor at borderWidth, and the text is
 * centred in tintColor. startMode chooses a flat left edge or a notched one. Each colour defaults
 * to 0, which is fully transparent.
 */
package com.garvalor.uap.bq.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

public class WizardLabel extends TextView{

	private static String TAG = WizardLabel.class.getSimpleName();
	private boolean startMode = true;
	/**
	 * Horizontal depth, in pixels, of the arrow tip and of the left notch.
	 */
	private int offset = 10;
	private int borderWidth = 1;
	private int tintColor = 0;
	private int fillColor = 0;
	private int backgroundColor = 0;
	
	public WizardLabel(Context context ,AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
	}
	
	public WizardLabel(Context context ,AttributeSet attrs){
		super(context,attrs);
	}
	
	public WizardLabel(Context context){
		super(context);
	}

	public boolean isStartMode() {
		return startMode;
	}

	public void setStartMode(boolean startMode) {
		this.startMode = startMode;
		invalidate();
	}

	public int getOffset() {
		return offset;
	}

	/**
	 * Takes effect on the next redraw, since no invalidate is requested here.
	 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}
	
	public int getTintColor(){
		return tintColor;
	}

	public void setTintColor(int tintColor) {
		this.tintColor = tintColor;
		invalidate();
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		invalidate();
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Does not call super, so the view's own background stays unchanged. The colour is painted in
	 * onDraw instead.
	 */
	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		DrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(filter);  
		// Fills the whole canvas after super.onDraw, so only what is drawn below stays visible.
		canvas.drawColor(this.backgroundColor);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(0);
		Path path = new Path();
		// Example with width 100, height 40 and offset 10: start mode traces (0,0), (0,40),
		// (90,40), (100,20), (90,0). Otherwise (10,20) is inserted after the first point, cutting
		// a notch into the left edge.
		path.moveTo(0, 0);
		if(!startMode){
			path.lineTo(offset, height / 2);
		}
		path.lineTo(0, height);
		path.lineTo(width - offset, height);
		path.lineTo(width, height / 2);
		path.lineTo(width - offset, 0);
		path.close();
		canvas.drawPath(path, paint);
		
		
		// The same path is stroked again with the tint colour to draw the border.
		paint.setColor(tintColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		canvas.drawPath(path, paint);
		
		Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText.setTextSize(this.getTextSize());
		paintText.setTextAlign(Paint.Align.CENTER);
		paintText.setStyle(Paint.Style.FILL);
		paintText.setColor(tintColor);
		onDrawText(canvas, paintText);
	}

	public void onDrawText(Canvas canvas,Paint paint){
		float fStringWidth = paint.measureText(this.getText().toString());
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		int x = 0;
		if(paint.getTextAlign() == Paint.Align.LEFT){
			x = this.getWidth() / 2 - (int)(fStringWidth / 2f);
		} else if(paint.getTextAlign() == Paint.Align.CENTER){
			x = this.getWidth() / 2;
		} else {
			x = this.getWidth() / 2 + (int)(fStringWidth / 2f);
		}
		// Centres the glyphs vertically, with ascent negative. Example with height 40, ascent -15,
		// descent 4: the baseline is (40+15-4)/2 = 25.
		int y = (this.getHeight() - fontMetricsInt.ascent - fontMetricsInt.descent) / 2;
		canvas.drawText(this.getText().toString(), x, y, paint);
	}
}
