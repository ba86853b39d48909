package com.galnovex.sns.im.cache;

import java.lang.ref.WeakReference;

/**
 * Wrapper for response work. Keeps a reference to the actual {@link FileCacheWork.BufferWorkerTask}
 * work task
 */
public class AsyncEntity {
    /**
     * The task is held weakly so this wrapper does not keep a finished or dropped task alive; the
     * getter may return null.
     */
    private final WeakReference<FileCacheWork.BufferWorkerTask> taskReference;

    public AsyncEntity(FileCacheWork.BufferWorkerTask bufferWorkerTask) {
        taskReference = new WeakReference<FileCacheWork.BufferWorkerTask>(bufferWorkerTask);
    }

    public FileCacheWork.BufferWorkerTask getBufferWorkerTask() {
        return taskReference.get();
    }
}
