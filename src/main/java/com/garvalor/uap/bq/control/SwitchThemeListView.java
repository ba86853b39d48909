/*
 * A ListView whose code-only constructor sets a 1-pixel divider in colour #e4e4e4.
 */
package com.garvalor.uap.bq.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ListView;

public class SwitchThemeListView extends ListView {

	private Context context;

	public SwitchThemeListView(Context context) {
		super(context);
		this.context = context;
		Drawable colorDrawable = new ColorDrawable(Color.parseColor("#e4e4e4"));
		setDivider(colorDrawable);
		setDividerHeight(1);
	}

	/**
	 * Inflated from XML, it keeps the divider from attributes or theme, not the grey one.
	 */
	public SwitchThemeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

}
