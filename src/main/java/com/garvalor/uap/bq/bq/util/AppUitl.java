package com.garvalor.uap.bq.bq.util;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 设备相关的工具方法.
 */
public class AppUitl {

	/** 是否为平板: a large or xlarge screen */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/** 屏幕高度, in pixels */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
