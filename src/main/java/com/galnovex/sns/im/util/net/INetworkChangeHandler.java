package com.galnovex.sns.im.util.net;

/**
 * 网络状态变化处理接口，由YMNetworkStateReceiver在各自线程中回调
 */
public interface INetworkChangeHandler {

    /**
     * 网络已连接
     *
     * @param type 网络类型
     */
    void onConnect(YMNetworkUtil.NetType type);

    /**
     * 网络已断开
     */
    void onDisConnect();
}
