package com.garvalor.uap.bq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garvalor.uap.bq.UAPMobileApplication;
import com.garvalor.uap.bq.control.IActivityCallBack;

/**
 * 所有界面的基类. onCreate runs onLoadConfigure, onLoadContentView and dataBind in this order;
 * returning to an existing screen runs onRestConfigure.
 */
public class BaseActivity extends Activity implements IActivityCallBack {
	/** 子界面回传数据时的Result Code; the data is the "context" extra */
	protected static final int CALLBACK_RESULT_CODE = 10000;

	/** 再按一次退出的标记, reset by a timer thread */
	protected volatile boolean exit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the subclass hooks, so exit() can finish this activity even if a hook
		// throws.
		UAPMobileApplication.getInstance().addActivity(this);
		onLoadConfigure();
		onLoadContentView();
		// Runs after onLoadContentView, so views created there are ready to bind.
		dataBind();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		onRestConfigure();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only CALLBACK_RESULT_CODE with data calls onCallback, and the "context" extra may still
		// be null.
		if (resultCode == CALLBACK_RESULT_CODE && data != null) {
			onCallback(data.getStringExtra("context"));
		}
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy, so exit() no longer finishes an activity that is being
		// destroyed.
		UAPMobileApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 加载配置, before the content view */
	public void onLoadConfigure() {
	}

	/** 加载界面 */
	public void onLoadContentView() {
	}

	/** 界面重新显示时的配置 */
	public void onRestConfigure() {
	}

	/** 绑定数据, after the content view */
	public void dataBind() {
	}

	/** 设置主题, called by the subclasses once their views exist */
	public void setActivityTheme() {
	}

	/** 子界面回传的数据 */
	@Override
	public void onCallback(String json) {
	}
}
