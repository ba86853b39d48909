/*
 * Produces the data for a key on a cache miss, plus cache lifecycle hooks.
 */
package com.galnovex.sns.im.cache;

public interface ICacheDataProcessHandler {
    byte[] processData(Object data);
    void initDiskCacheInternal();
    void clearCacheInternal();
    void flushCacheInternal();
    void closeCacheInternal();
}
