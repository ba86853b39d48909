/*
 * Extends the file cache work with bitmap-specific defaults and keeps a second cache layer in
 * step. If no callback handler has been set, the getters create a NormalBitmapCallBackHanlder; if
 * no process-data handler has been set, they create a DownloadBitmapHandler from the stored
 * context. Each lifecycle hook (init, clear, flush, close) runs the superclass step first and then
 * the same step on the process-data handler.
 */
package com.galnovex.sns.im.cache.bitmap;

import android.content.Context;

import com.galnovex.sns.im.cache.BaseFileCache;
import com.galnovex.sns.im.cache.FileCacheWork;
import com.galnovex.sns.im.cache.ICacheCallBackHandler;
import com.galnovex.sns.im.cache.ICacheDataProcessHandler;

/**
 * 通用的Bitmap加载工作类
 *
 */
public class BitmapCacheWork extends FileCacheWork {

    private Context context;

    public BitmapCacheWork(Context context) {
        this.context=context;
    }

    @Override
    public ICacheCallBackHandler getCallBackHandler() {
        // The default is created only when none was set, and it is stored so later calls return
        // the same instance.
        ICacheCallBackHandler callBackHandler = super.getCallBackHandler();
        if (callBackHandler == null) {
            callBackHandler = new NormalBitmapCallBackHanlder();
            setCallBackHandler(callBackHandler);
        }
        return callBackHandler;
    }

    @Override
    public ICacheDataProcessHandler getProcessDataHandler() {
        ICacheDataProcessHandler dataProcessHandler=super.getProcessDataHandler();
        if (dataProcessHandler == null){
            // Uses the context passed to the constructor.
            dataProcessHandler=new DownloadBitmapHandler(context,100);
            setProcessDataHandler(dataProcessHandler);
        }
        return dataProcessHandler;
    }

    /**
     * 初始化图片缓存配置
     *
     * @param params 缓存参数
     */
    public void setBitmapCache(BaseFileCache.CacheParams params) {
        // Replaces the file cache with a new BaseFileCache built from params.
        setFileCache(new BaseFileCache(params));
    }

    @Override
    protected void initDiskCacheInternal() {
        super.initDiskCacheInternal();
        // Going through the getter creates the default handler if it is missing, so this step
        // never runs on a null handler.
        getProcessDataHandler().initDiskCacheInternal();
    }

    @Override
    protected void clearCacheInternal() {
        super.clearCacheInternal();
        getProcessDataHandler().clearCacheInternal();
    }

    @Override
    protected void flushCacheInternal() {
        super.flushCacheInternal();
        getProcessDataHandler().flushCacheInternal();
    }

    @Override
    protected void closeCacheInternal() {
        super.closeCacheInternal();
        getProcessDataHandler().closeCacheInternal();
    }
}
