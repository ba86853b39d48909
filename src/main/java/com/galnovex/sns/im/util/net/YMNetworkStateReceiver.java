/*
 * Tracks whether the device has network access, using an eager singleton BroadcastReceiver for the
 * connectivity-change broadcast. Calling registerNetworkStateReceiver on the application context
 * starts the updates. Each broadcast refreshes the static availability flag and net type through
 * YMNetworkUtil, then notifies every registered INetworkChangeHandler on its own new thread. Until
 * the first broadcast arrives, isNetworkAvailable reports false and the type is NONE.
 */
package com.galnovex.sns.im.util.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.galnovex.sns.im.log.YYIMLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络监听接收器
 */
public class YMNetworkStateReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkStateReceiver";

    /**
     * Static and written from onReceive, so every caller in the process shares one value.
     */
    private static Boolean NETWORK_AVAILABLE = false; // 网络是否连接
    private static YMNetworkUtil.NetType NET_TYPE = YMNetworkUtil.NetType.NONE; // 网络连接类型
    private static List<INetworkChangeHandler> handlerList = new ArrayList<INetworkChangeHandler>(); // 网络状态监听器
    /**
     * The only instance ever created, because the constructor is private; register and unregister
     * both use it.
     */
    private static BroadcastReceiver instance = new YMNetworkStateReceiver();

    private YMNetworkStateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            YYIMLogger.i(TAG, "network state change!");
            // When the network drops, NET_TYPE keeps the last connected type; only the flag
            // changes.
            if (!YMNetworkUtil.isNetworkAvailable(context)) {
                YYIMLogger.i(TAG, "network unavailable!");
                NETWORK_AVAILABLE = false;
            } else {
                NET_TYPE = YMNetworkUtil.getAPNType(context);
                YYIMLogger.i(TAG, "network type:" + NET_TYPE.name());
                NETWORK_AVAILABLE = true;
            }
            notifyObserver();
        }
    }

    /**
     * 注册网络现状接收器
     *
     * @param context
     */
    public static void registerNetworkStateReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the application context, so it is not tied to an
        // Activity's lifecycle.
        context.getApplicationContext().registerReceiver(instance, filter);
    }

    /**
     * 取消注册网路状态接收器
     *
     * @param context
     */
    public static void unRegisterNetworkStateReceiver(Context context) {
        if (instance != null) {
            try {
                // Android throws IllegalArgumentException when a receiver that is not registered
                // is unregistered; that case is only logged here.
                context.getApplicationContext().unregisterReceiver(instance);
            } catch (Exception e) {
                YYIMLogger.d(TAG, e);
            }
        }
    }

    /**
     * 是否有网络
     *
     * @return
     */
    public static Boolean isNetworkAvailable() {
        return NETWORK_AVAILABLE;
    }

    /**
     * 通知相关观察者是否连接到网络
     */
    private static synchronized void notifyObserver() {
        // Each handler gets a separate thread, so callbacks run off the main thread and in no set
        // order.
        for (int i = 0; i < handlerList.size(); i++) {
            final INetworkChangeHandler handler = handlerList.get(i);
            if (handler != null) {
                new Thread() {
                    public void run() {
                        // The flag is read when the thread runs, not when the broadcast arrived,
                        // so a quick second change can be seen by both threads.
                        if (YMNetworkStateReceiver.isNetworkAvailable()) {
                            // 连接到网络
                            handler.onConnect(NET_TYPE);
                        } else {
                            // 没有网络
                            handler.onDisConnect();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * 注册网络监听器,用户在多处监听网络状态。
     *
     * @param handler
     */
    public static synchronized void registerHandler(INetworkChangeHandler handler) {
        // Duplicates are ignored, so each handler is notified once per change. handlerList is used
        // under the class lock only.
        if (!handlerList.contains(handler)) {
            handlerList.add(handler);
        }
    }

    /**
     * 反注册网络监听器，用户在多处监听网络状态。
     *
     * @param handler
     */
    public static synchronized void unregisterHandler(INetworkChangeHandler handler) {
        // Removing a handler that was never registered leaves the list unchanged.
        handlerList.remove(handler);
    }
}
