package com.garvalor.uap.bq.bq.util;

import android.content.Context;

import com.garvalor.uap.bq.activity.WKFrameWebViewAcivity;

/**
 * 设备相关的工具方法.
 */
public class AppUtil {

	/** 是否为平板: a large or xlarge screen */
	public static boolean isTablet(Context context) {
		// Delegates to WKFrameWebViewAcivity, so both methods always give the same answer.
		return WKFrameWebViewAcivity.isTablet(context);
	}

	/** 屏幕高度, in pixels */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
