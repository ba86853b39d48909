/* Stand-in for the pgyer crash-report and update SDK (com.pgyersdk), written from the app's calls. Nothing leaves the device: no crash is reported and no update is ever found. */
package com.pgyersdk.update;

import android.app.Activity;

/**
 * Update check. The stand-in finds no update: without a listener nothing is shown, and a listener
 * is told at once through onNoUpdateAvailable().
 */
public class PgyUpdateManager {

	public static void register(Activity activity) {
	}

	public static void register(Activity activity, UpdateManagerListener listener) {
		listener.onNoUpdateAvailable();
	}
}
