package com.garvalor.uap.bq;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import com.garvalor.uap.bq.provider.CusTokenProvider;
import com.garvalor.uap.bq.provider.CusYYMessageNotifyListener;
import com.galnovex.sns.im.core.YYIMChat;
import com.galnovex.sns.im.core.YYIMChatManager;
import com.galnovex.sns.im.core.YYIMProviderHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口: starts the IM SDK and keeps the open activities, so that exit() can close them all.
 */
public class UAPMobileApplication extends Application {
	private static UAPMobileApplication instance;

	/** 打开的Activity, added by BaseActivity.onCreate and removed by its onDestroy */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static UAPMobileApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the SDK setup below, so getInstance already works for code that runs during
		// it.
		instance = this;
		// The SDK must hold the context before the providers are registered, since the
		// registration is stored in its preferences.
		YYIMChat.getInstance().init(this);
		// The IM token comes from the app (AppConfigure); registering the provider also switches
		// the SDK to the customer-loaded token.
		YYIMProviderHandler.getInstance().registerTokenProvider(new CusTokenProvider());
		YYIMChatManager.getInstance().getYmSettings().setMessageNotifyListener(new CusYYMessageNotifyListener());
	}

	/**
	 * Locked because exit may run on another thread while activities are created or destroyed.
	 */
	public void addActivity(Activity activity) {
		synchronized (activities) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		synchronized (activities) {
			activities.remove(activity);
		}
	}

	/**
	 * 退出应用: finishes every open activity, then ends the process. May be called from any thread
	 * (the JavaScript bridge calls it from its own).
	 */
	public void exit() {
		List<Activity> open;
		synchronized (activities) {
			// Copy and clear under the lock, then finish outside it, so removeActivity from
			// onDestroy never changes the list being iterated.
			open = new ArrayList<Activity>(activities);
			activities.clear();
		}
		for (Activity activity : open) {
			activity.finish();
		}
		// Ends the process right after the finish calls, so later lifecycle callbacks may never
		// run.
		Process.killProcess(Process.myPid());
	}
}
