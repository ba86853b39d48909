/*
 * Checks two cache behaviours. Bytes that do not decode as an image must leave the round-corner
 * handler showing its loading icon. FileCacheWork must show the newest request for an object even
 * when an older load finishes later, and must not keep that object reachable. Background work is
 * awaited with latches and by draining the main looper repeatedly.
 */
package com.galnovex.sns.im.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.galnovex.sns.im.cache.bitmap.RoundCornerBitmapCallBackHanlder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Data loaded through the memory and disk cache and shown on the object that asked for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileCacheWorkTest {

    /** Runs what background work posted to the main thread for a while. */
    private static void runPosted() throws InterruptedException {
        // Ten rounds of a 50 ms pause followed by running every queued main-thread task, about
        // half a second per call.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bytesThatAreNoImageShowTheDefaultIcon() throws Exception {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        RoundCornerBitmapCallBackHanlder handler = new RoundCornerBitmapCallBackHanlder();
        handler.setLoadingImage(android.R.drawable.ic_delete);
        // Three bytes that are not an image, so the handler must fall back to the loading icon.
        handler.onSuccess(view, "avatar", new byte[]{1, 2, 3});
        // Polls up to 20 times, about ten seconds, and stops as soon as a drawable appears.
        for (int i = 0; i < 20 && view.getDrawable() == null; i++) {
            runPosted();
        }
        assertNotNull("default icon shown", view.getDrawable());
    }

    @Test
    public void aNewerResultIsNotOverwrittenByAnOlderLoadAndTheObjectIsNotKept() throws Exception {
        FileCacheWork work = new FileCacheWork();
        BaseFileCache cache = new BaseFileCache(new BaseFileCache.CacheParams(RuntimeEnvironment.getApplication(), "test"));
        work.setFileCache(cache);
        // started marks that processData began for "old", release keeps it blocked, and processed
        // marks that it returned.
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final CountDownLatch processed = new CountDownLatch(1);
        work.setProcessDataHandler(new ICacheDataProcessHandler() {
            public byte[] processData(Object data) {
                started.countDown();
                try {
                    release.await();
                    return ("data of " + data).getBytes();
                } catch (InterruptedException e) {
                    return null;
                } finally {
                    processed.countDown();
                }
            }

            public void initDiskCacheInternal() {
            }

            public void clearCacheInternal() {
            }

            public void flushCacheInternal() {
            }

            public void closeCacheInternal() {
            }
        });
        final List<Object> shown = new ArrayList<Object>();
        work.setCallBackHandler(new ICacheCallBackHandler() {
            public void onStart(Object respObject, Object data) {
            }

            public void onSuccess(Object respObject, Object data, byte[] buffer) {
                shown.add(data);
            }

            public void onFailure(Object respObject, Object data) {
            }

            public void setLoadingImage(Bitmap bitmap) {
            }

            public void setLoadingImage(int defaultIconId) {
            }
        });
        Object view = new Object();

        // The load of "old" reaches processData on a background thread and blocks there.
        work.loadFormCache("old", view);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        // Puts "new" into the memory cache, so its load for the same object can be served while
        // "old" is still blocked.
        cache.addBufferToMemCache("new", "data of new".getBytes());
        work.loadFormCache("new", view);
        release.countDown();
        assertTrue(processed.await(10, TimeUnit.SECONDS));
        runPosted();
        // The old load finished after the new one, yet the last value shown must still be "new".
        assertEquals("new", shown.get(shown.size() - 1));

        // This key is not cached, so it goes through processData, which no longer blocks because
        // release is already open.
        work.loadFormCache("last", view);
        for (int i = 0; i < 20 && !shown.contains("last"); i++) {
            runPosted();
        }
        assertEquals("last", shown.get(shown.size() - 1));
        WeakReference<Object> released = new WeakReference<Object>(view);
        view = null;
        // The test drops its only strong reference and runs garbage collection up to 20 times. If
        // the object is then collected, the work kept no strong reference to it.
        for (int i = 0; i < 20 && released.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(released.get());
    }
}
