/*
 * Handles QQ UI callbacks by ignoring cancel and logging completion results and errors at error
 * level.
 */
package com.garvalor.uap.bq.shares.listener;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQBaseUiListener implements IUiListener {
	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Object arg0) {
		Log.e("", arg0.toString());
	}

	@Override
	public void onError(UiError arg0) {
		Log.e("", arg0.toString());
	}
}
