package com.garvalor.uap.bq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 启动: starts the app the way Android does, under Robolectric (UAPMobileApplication, then the
 * launcher activity of the manifest), and saves the screen to target/screenshot.png.
 * Run with {@code mvn -q test-compile exec:java}.
 */
public class Start {
	static final File SCREENSHOT = new File("target/screenshot.png");

	public static void main(String[] args) {
		// Run through JUnitCore so Robolectric's runner prepares the Android environment for
		// Launch.
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		if (result.wasSuccessful()) {
			System.out.println("Screenshot: " + SCREENSHOT.getAbsolutePath());
		}
		// Robolectric's looper threads never end by themselves, so the JVM is ended here.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * NATIVE graphics mode is needed for draw() to put real pixels in the bitmap.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			Context app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// Let posted and delayed work of up to a second run before the screen is captured.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

			View screen = activity.getWindow().getDecorView();
			// The decor view has its size only after setup() has laid it out.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// Overwrites any earlier screenshot.
			FileOutputStream out = new FileOutputStream(SCREENSHOT);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		}
	}
}
