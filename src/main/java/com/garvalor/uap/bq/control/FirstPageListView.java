/*
 * A ListView with no added behaviour, created only from layout XML through the attribute
 * constructor.
 */
package com.garvalor.uap.bq.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 首页列表 (first_page_activity, firstlist_fragment).
 */
public class FirstPageListView extends ListView {

	public FirstPageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
