/*
 * Base for classes that attach packet listeners to the connection held by JUMPManager. getConnect
 * throws at once when no connection is present, so subclasses never register on a null connection.
 */
package com.galnovex.sns.im.core.manager;

import com.galnovex.sns.im.core.JUMPManager;

import org.jump.JUMPConnection;

/**
 * jump处理句柄
 */
public abstract class PacketHandler {
    protected JUMPConnection getConnect() {
        JUMPConnection connection = JUMPManager.getInstance().getConnection();
        if(connection == null){
            throw new RuntimeException("尝试使用一个已被回收的连接");
        }
        return connection;
    }

    /**
     * 监听packet
     */
    public abstract void monitor();

    /**
     * 停止监听
     */
    public abstract void cancelMonitor();
}
