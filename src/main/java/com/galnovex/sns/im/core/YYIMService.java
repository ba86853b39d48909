package com.galnovex.sns.im.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * IM后台服务：登录期间保持SDK所在进程存活，登录时启动、登录失败或登出时停止
 */
public class YYIMService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to restart the service after the process was killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder, so the service is used only by starting and stopping it.
        return null;
    }
}
