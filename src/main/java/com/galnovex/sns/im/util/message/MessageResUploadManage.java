/*
 * Runs upload tasks one at a time on a single daemon thread fed by a bounded queue. addRunnable
 * refuses a task rather than waiting once MAX_UPLOAD_SIZE are pending. startUp must be called once
 * before any task runs, and shunDown sets a flag that the loop checks between tasks.
 */
package com.galnovex.sns.im.util.message;

import com.galnovex.sns.im.log.YYIMLogger;

import java.util.concurrent.ArrayBlockingQueue;

public class MessageResUploadManage {

    public static final String TAG = MessageResUploadManage.class.getSimpleName();

    public static final int MAX_UPLOAD_SIZE = 100;
    private ArrayBlockingQueue<Runnable> queue;
    private volatile boolean done = false;
    private Thread executeThread = new Thread("MessageResUpload") {
        public void run() {
            executeUpload(this);
        }
    };


    public MessageResUploadManage() {
        this.queue = new ArrayBlockingQueue<Runnable>(MAX_UPLOAD_SIZE);
        executeThread.setDaemon(true);
    }

    public boolean addRunnable(Runnable runnable) {

        if (!queue.offer(runnable)) {
            YYIMLogger.d(TAG,"上传到达最大限制数量"+MAX_UPLOAD_SIZE);
            return false;
        }
        return true;
    }
    /**
     * This does not wake a thread blocked in take(). The loop ends only after one more task has
     * been taken or the thread is interrupted.
     */
    public void shunDown(){
        done = true;
    }
    public void startUp(){
        executeThread.start();
    }



    private void executeUpload(Thread thisThread) {
        while (!done && executeThread == thisThread) {
            Runnable upload = nextUpload();
            if (upload != null) {
                try {
                    upload.run();
                } catch (RuntimeException e) {
                    // A failing task must not end the thread that runs the ones queued after it.
                    YYIMLogger.d(TAG, e);
                }
            }
        }
    }

    private Runnable nextUpload() {
        if (done) {
            return null;
        }
        Runnable upload = null;
        try {
            upload = queue.take();
        } catch (InterruptedException e) {
            YYIMLogger.d(TAG, e);
        }
        return upload;
    }



}
