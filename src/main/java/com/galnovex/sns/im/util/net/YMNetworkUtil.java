/*
 * Static helpers that ask ConnectivityManager about the device's networks. Each one returns a
 * neutral value (false, -1 or NONE) when the context is null or the queried NetworkInfo is
 * missing. The availability checks differ in scope: one counts any connected network, while others
 * look only at the active network or at a fixed Wi-Fi or mobile type. getAPNType reduces the
 * active network to the NetType enum used by YMNetworkStateReceiver.
 */
package com.galnovex.sns.im.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class YMNetworkUtil {
    /**
     * 有网络时才返回true
     *
     * @param context
     * @return
     */
    public static boolean isNetworkConnected(Context context) {
        boolean net = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Scans every network, not just the active one, so any connected interface makes the
            // result true.
            NetworkInfo[] infos = cm.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo info : infos) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        net = true;
                        break;
                    }
                }
            }
        }
        return net;
    }

    /**
     * 获取活动的网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean netCap = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the active network counts; with no active network the result is false.
            NetworkInfo active = cm.getActiveNetworkInfo();
            if (active != null) {
                netCap = active.isAvailable();
            }
        }
        return netCap;
    }

    /**
     * 判断wifi是否可用
     *
     * @param context
     * @return
     */
    public static boolean isWifiAvailable(Context context) {
        boolean netCap = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Asks for the Wi-Fi interface by type, whether or not it is the active network.
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                netCap = wifi.isAvailable();
            }
        }
        return netCap;
    }

    /**
     * 判断移动网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isMobileAvailable(Context context) {
        boolean netCap = false;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null) {
                netCap = mobile.isAvailable();
            }
        }
        return netCap;
    }

    /**
     * 获取连接网络类型
     *
     * @param context
     * @return
     */
    public static int getConnectedType(Context context) {
        // -1 means no context, or no available active network; otherwise the value is a
        // ConnectivityManager TYPE_* constant such as TYPE_WIFI.
        int netType = -1;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isAvailable()) {
                netType = ni.getType();
            }
        }
        return netType;
    }

    /**
     * 判断当前网络是wifi，还是cmnet, 还是cmwap
     */
    public static NetType getAPNType(Context context) {
        NetType netType;
        if (context == null) {
            netType = NetType.NONE;
        } else {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                netType = NetType.NONE;
            } else {
                int nType = activeNetInfo.getType();
                // For mobile data, an extra info of "cmnet" in any case gives CMNET; any other
                // value, null included, gives CMWAP.
                if (nType == ConnectivityManager.TYPE_MOBILE) {
                    String extra = activeNetInfo.getExtraInfo();
                    if ("cmnet".equalsIgnoreCase(extra)) {
                        netType = NetType.CMNET;
                    } else {
                        netType = NetType.CMWAP;
                    }
                } else if (nType == ConnectivityManager.TYPE_WIFI) {
                    netType = NetType.WIFI;
                } else {
                    // Active networks of other types, such as Ethernet or Bluetooth, are reported
                    // as NONE even when connected.
                    netType = NetType.NONE;
                }
            }
        }
        return netType;
    }

    /**
     * NONE covers both "no network" and "a type not handled above".
     */
    public enum NetType {
        WIFI, CMNET, CMWAP, NONE
    }
}
