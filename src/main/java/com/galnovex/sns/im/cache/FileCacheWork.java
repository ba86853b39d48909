package com.galnovex.sns.im.cache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galnovex.sns.im.util.common.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Loads data through a memory/disk cache ({@link BaseFileCache}), falling back to
 * {@link ICacheDataProcessHandler} on a miss, and delivers the result via
 * {@link ICacheCallBackHandler}.
 * <p/>
 * <b>cache.setPauseWork(true); on PAUSE</b>
 * <b>cache.setPauseWork(false); on RESUME</b>
 */
public class FileCacheWork {
    protected static final int MESSAGE_CLEAR=0;
    protected static final int MESSAGE_INIT_DISK_CACHE=1;
    protected static final int MESSAGE_FLUSH=2;
    protected static final int MESSAGE_CLOSE=3;
    protected static final int MESSAGE_DELETE_BY_KEY=4;
    /**
     * 回调接口
     */
    private ICacheCallBackHandler callBackHandler;
    /**
     * 数据处理接口
     */
    private ICacheDataProcessHandler dataProcessHandler;

    private Hashtable<String, CacheEntity> htCacheEntity;
    /**
     * 工作线程锁
     */
    private final Object pauseWorkLock = new Object();
    /**
     * 线程运行状态
     */
    protected boolean pauseWork = false;
    /**
     * 文件缓存对象(memory/disk)
     */
    private BaseFileCache fileCache;
    private String prefix;

    public FileCacheWork() {
        this.htCacheEntity = new Hashtable<String, CacheEntity>();
    }

    /**
     * One CacheEntity per String.valueOf(responseObject); equal strings share an entity and so
     * share one running task.
     */
    private CacheEntity getCacheEntity(Object responseObject) {
        String keyResponseObject = String.valueOf(responseObject);
        CacheEntity cacheEntity;

        if (!htCacheEntity.containsKey(keyResponseObject)) {
            cacheEntity = new CacheEntity(responseObject);
            htCacheEntity.put(keyResponseObject, cacheEntity);
        } else {
            cacheEntity = htCacheEntity.get(keyResponseObject);
        }

        return cacheEntity;
    }

    /**
     * 创建默认图标
     *
     * @param datakey
     * @param responseObject
     */
    public void createDefaultIcon(String datakey, Object responseObject) {

        byte[] data = null;
        //当内存缓存命中时
        if (fileCache != null) {
            data = fileCache.getBufferFromMemCache(getCacheKey(datakey));
        }
        // On a miss the icon is built, encoded as PNG and kept only in memory.
        if (data == null) {
            Bitmap bitmap = BitmapUtils.createDefaultUserBitmap(datakey);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            data = baos.toByteArray();
            if (data != null && fileCache != null) {
                fileCache.addBufferToMemCache(getCacheKey(datakey), data);
            }
        }
        if (callBackHandler != null) {
            callBackHandler.onSuccess(responseObject, datakey, data);
        }

    }

    /**
     * 创建默认图标
     *
     * @param datakey
     * @param responseObject
     */
    public void createDefaultIcon(String datakey, Object responseObject, Bitmap defaultImage) {

        byte[] data = null;
        //当内存缓存命中时
        if (fileCache != null) {
            data = fileCache.getBufferFromMemCache(getCacheKey(datakey));
        }
        if (data == null) {
            Bitmap bitmap = BitmapUtils.createDefaultUserBitmap(datakey, defaultImage);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            data = baos.toByteArray();
            if (data != null && fileCache != null) {
                fileCache.addBufferToMemCache(getCacheKey(datakey), data);
            }
        }
        if (callBackHandler != null) {
            callBackHandler.onSuccess(responseObject, datakey, data);
        }

    }

    /**
     * 同步生成默认图标(不缓存磁盘)
     *
     * @param datakey
     */
    public byte[] syncCreateDefaultIcon(String datakey) {
        byte[] data = null;
        //当内存缓存命中时
        if (fileCache != null) {
            data = fileCache.getBufferFromMemCache(getCacheKey(datakey));
        }
        if (data == null) {
            Bitmap bitmap = BitmapUtils.createDefaultUserBitmap(datakey);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            data = baos.toByteArray();
            if (data != null && fileCache != null) {
                fileCache.addBufferToMemCache(getCacheKey(datakey), data);
            }
        }
        return data;
    }


    /**
     * Load an response from the specified fileStream recFileInfo to  responseObject.If an
     * associated {@link BufferWorkerTask} worker task is exist, the running operation is
     * cancelled,
     *
     * @param datakey
     * @param responseObject
     */
    public void loadFormCache(Object datakey, Object responseObject) {

        // A null or empty key is reported as success with null data, and no task starts.
        if (datakey == null || datakey.equals("")) {
            if (callBackHandler != null) {
                callBackHandler.onSuccess(responseObject, datakey, null);
            }
        } else {
            byte[] data = null;
            //当内存缓存命中时
            if (fileCache != null) {
                data = fileCache.getBufferFromMemCache(getCacheKey(datakey));
            }

            // A memory hit is delivered on the caller's thread, and a running task for another key
            // is cancelled so that it does not deliver over it; a miss starts a background task
            // that checks disk, then the process handler.
            if (data != null) {
                cancelPotentialWork(datakey, htCacheEntity.get(String.valueOf(responseObject)));
                if (callBackHandler != null) {
                    callBackHandler.onSuccess(responseObject, datakey, data);
                }
            } else {
                CacheEntity cacheEntity = getCacheEntity(responseObject);
                // A false result means a task for this same key is already running on the entity,
                // so none is started.
                if (cancelPotentialWork(datakey, cacheEntity)) {
                    BufferWorkerTask task = new BufferWorkerTask(cacheEntity);
                    AsyncEntity asyncEntity = new AsyncEntity(task);

                    if (callBackHandler != null) {
                        // onStart is called before the task is attached and launched, so the
                        // handler sees it before any onSuccess from the task.
                        callBackHandler.onStart(responseObject, datakey);
                    }

                    cacheEntity.setAsyncEntity(asyncEntity);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, datakey);
                }
            }
        }


    }

    /**
     * 同步从缓存加载文件
     *
     * @param datakey
     * @return
     */
    public byte[] syncLoadFormCache(Object datakey) {
        // This runs on the caller's thread, including disk reads and processData, so it should not
        // be called on the UI thread.
        byte[] data = null;
        if (datakey != null) {
            //当内存缓存命中时
            if (fileCache != null) {
                data = fileCache.getBufferFromMemCache(getCacheKey(datakey));
            }

            //当磁盘缓存命中时
            if (data == null && fileCache != null) {
                data = (byte[]) fileCache.getBufferFromDiskCache(getCacheKey(datakey));
                if (data != null) {
                    fileCache.addBufferToMemCache(getCacheKey(datakey), data);
                }

            }

            //当内存和磁盘都未命中时，同步处理数据
            if (data == null) {
                // This is not null-checked, so a process handler must be set before a full miss.
                data = dataProcessHandler.processData(datakey);
                if (data != null && fileCache != null) {
                    fileCache.addBufferToCache(getCacheKey(datakey), data);
                }
            }
        }
        return data;
    }

    /**
     * 设置文件缓存对象(memory/disk)
     *
     * @param fileCache
     */
    public void setFileCache(BaseFileCache fileCache) {
        this.fileCache = fileCache;
        // Disk cache setup runs on a background thread, so a read right after this call may not
        // see the disk cache yet.
        new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
    }

    /**
     * @return 获取回调接口
     */
    public ICacheCallBackHandler getCallBackHandler() {
        return callBackHandler;
    }

    /**
     * 设置回调接口
     *
     * @param callBackHandler
     */
    public void setCallBackHandler(ICacheCallBackHandler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }

    /**
     * 设置数据处理接口
     *
     * @param processDataHandler
     */
    public void setProcessDataHandler(ICacheDataProcessHandler processDataHandler) {
        this.dataProcessHandler = processDataHandler;
    }

    /**
     * 获取数据处理接口
     *
     * @return
     */
    public ICacheDataProcessHandler getProcessDataHandler() {
        return dataProcessHandler;
    }

    /**
     * Cancel any pending worker task associated with responseObject
     *
     * @param responseObject
     */
    public void cancelWork(Object responseObject) {
        CacheEntity cacheEntity = htCacheEntity.get(String.valueOf(responseObject));
        BufferWorkerTask bufferWorkerTask = getBufferWorkerTask(cacheEntity);
        if (bufferWorkerTask != null) {
            bufferWorkerTask.cancel(true);
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no
     * download in progress for this responseObject
     * Otherwise returns false
     * 是否取消
     *
     * @param datakey
     * @param cacheEntity
     */
    public boolean cancelPotentialWork(Object datakey, CacheEntity cacheEntity) {
        Object runningDatakey = null;
        // An existing task for a different key is cancelled so that a reused entity only shows its
        // latest request.
        BufferWorkerTask responseWorkerTask = getBufferWorkerTask(cacheEntity);
        if (responseWorkerTask != null) {
            runningDatakey = responseWorkerTask.datakey;
            if (runningDatakey != null && runningDatakey.equals(datakey)) {
                return false;
            } else {
                responseWorkerTask.cancel(true);
            }
        }

        return true;
    }

    /**
     * Restore and exposes the {@link BufferWorkerTask} if available.
     *
     * @param cacheEntity
     * @return
     */
    private BufferWorkerTask getBufferWorkerTask(CacheEntity cacheEntity) {
        if (cacheEntity != null) {
            final AsyncEntity asyncEntity = cacheEntity.getAsyncEntity();
            if (asyncEntity != null) {
                return asyncEntity.getBufferWorkerTask();
            }
        }
        return null;
    }

    /**
     * Pause any ongoing background work. This can be used as a temporary
     * measure to improve performance. For example background work could be
     * paused when a ListView or GridView is being scrolled to keep scrolling smooth.
     * <p/>
     * If work is paused, be sure setPauseWork(false) is called again
     * before your fragment or activity is destroyed (for example during
     * Activity#onPause()), or there is a risk the background thread will never finish.
     */
    public void setPauseWork(boolean pauseWork) {
        // Resuming wakes every waiting task; the flag is read under the same lock, so no wake-up
        // is lost.
        synchronized (pauseWorkLock) {
            this.pauseWork = pauseWork;
            if (!this.pauseWork) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    protected void initDiskCacheInternal() {
        if (fileCache != null) {
            fileCache.initDiskCache();
        }
    }

    protected void clearCacheInternal() {
        if (fileCache != null) {
            fileCache.clearCache();
        }
    }

    protected void removeCacheInternal(String key) {
        if (fileCache != null && !TextUtils.isEmpty(key)) {
            fileCache.remove(key);
        }
    }

    protected void flushCacheInternal() {
        if (fileCache != null) {
            fileCache.flush();
        }
    }

    protected void closeCacheInternal() {
        if (fileCache != null) {
            fileCache.close();
            // Once closed, the cache field is cleared, and every method that checks for null skips
            // caching from then on.
            fileCache = null;
        }
    }

    public void clearCache() {
        new CacheAsyncTask().execute(MESSAGE_CLEAR);
    }

    public void removeCache(String key) {
        // The prefix is applied here, so removeCacheInternal receives the full key.
        new CacheAsyncTask().execute(MESSAGE_DELETE_BY_KEY, getCacheKey(key));
    }

    public void initCache() {
        new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
    }

    public void flushCache() {
        new CacheAsyncTask().execute(MESSAGE_FLUSH);
    }

    public void closeCache() {
        new CacheAsyncTask().execute(MESSAGE_CLOSE);
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    private String getCacheKey(Object datakey) {
        // Example: with prefix "a_" and key 42 the key is "a_42"; with an empty or null prefix it
        // is "42".
        return TextUtils.isEmpty(prefix) ? String.valueOf(datakey) : prefix + String.valueOf(datakey);
    }

    /**
     * The actual work task. A BufferWorkerTask waits if pause work is set
     * to true, it also delivers the processed response back via {@link ICacheCallBackHandler}.
     */
    public class BufferWorkerTask extends AsyncTask<Object, Void, byte[]> {
        private final WeakReference<CacheEntity> cacheEntityReference;
        private Object datakey;

        public BufferWorkerTask(CacheEntity cacheEntity) {
            cacheEntityReference = new WeakReference<CacheEntity>(cacheEntity);
        }

        /**
         * The lookups ask getAttachedCacheEntity, so work stops once the entity has been given to
         * a newer task.
         */
        @Override
        protected byte[] doInBackground(Object... datakeys) {
            /**
             * Wait here if work is paused and the task is not cancelled
             */
            this.datakey = datakeys[0];
            byte[] data = null;

            synchronized (pauseWorkLock) {
                while (pauseWork && !isCancelled()) {
                    try {
                        // Interrupts are swallowed and the loop checks again, so only resume or
                        // cancel ends the wait.
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {

                    }
                }
            }
            // Read once, so a closeCache on another thread cannot clear it between the steps below.
            final BaseFileCache cache = fileCache;
            //外存命中
            if (cache != null && !isCancelled() && getAttachedCacheEntity() != null) {
                data = (byte[]) cache.getBufferFromDiskCache(getCacheKey(datakey));

            }
            // This can be true only when cache was non-null just above.
            if (data != null) {
                //外存命中将文件更新到内存
                cache.addBufferToMemCache(getCacheKey(datakey), data);
            } else if (data == null && !isCancelled() && getAttachedCacheEntity() != null) {
                //当内存和磁盘都未命中时，异步加载
                if (dataProcessHandler != null) data = dataProcessHandler.processData(datakeys[0]);
                if (data != null && cache != null) cache.addBufferToCache(getCacheKey(datakey), data);
            }

            return data;
        }

        @Override
        protected void onPostExecute(byte[] result) {
            // A cancelled task reports null rather than stale data.
            if (isCancelled()) {
                result = null;
            }
            CacheEntity cacheEntity = getAttachedCacheEntity();
            // The finished task's entry is dropped, so the response object is not kept.
            htCacheEntity.values().remove(cacheEntity);
            // Nothing is delivered if the entity was collected or now belongs to another task.
            if (callBackHandler != null && cacheEntity != null) {
                callBackHandler.onSuccess(cacheEntity.getResponseObject(), this.datakey, result);
            }
        }

        /**
         * Returns the CacheEntity associated with this worker task.
         *
         * @return
         */
        private CacheEntity getAttachedCacheEntity() {
            final CacheEntity cacheEntity = cacheEntityReference.get();
            final BufferWorkerTask bufferWorkerTask = getBufferWorkerTask(cacheEntity);

            // Checked by identity, so the match fails once loadFormCache attaches a new task to
            // the entity.
            if (this == bufferWorkerTask) {
                return cacheEntity;
            }

            return null;
        }

        @Override
        protected void
        onCancelled(byte[] result) {
            super.onCancelled(result);
            htCacheEntity.values().remove(getAttachedCacheEntity());
            // Wakes the paused wait so a cancelled task can exit its loop.
            synchronized (pauseWorkLock) {
                pauseWorkLock.notifyAll();
            }
        }
    }

    /**
     * All cache maintenance runs off the UI thread; message 4 takes the key as a second argument.
     */
    protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {

        public CacheAsyncTask() {
        }

        @Override
        protected Void doInBackground(Object... params) {

            // The first argument must be an Integer message code; unknown codes do nothing.
            switch ((Integer) params[0]) {
                case MESSAGE_CLEAR:
                    clearCacheInternal();
                    break;
                case MESSAGE_INIT_DISK_CACHE:
                    initDiskCacheInternal();
                    break;
                case MESSAGE_FLUSH:
                    flushCacheInternal();
                    break;
                case MESSAGE_CLOSE:
                    closeCacheInternal();
                    break;
                case MESSAGE_DELETE_BY_KEY:
                    removeCacheInternal((String) params[1]);
                    break;
            }

            return null;
        }

    }
}
