/* Stand-in for the pgyer crash-report and update SDK (com.pgyersdk), written from the app's calls. Nothing leaves the device: no crash is reported and no update is ever found. */
package com.pgyersdk.crash;

import android.content.Context;

/**
 * Crash reporting; the stand-in reports nothing.
 */
public class PgyCrashManager {

	public static void register(Context context) {
	}
}
