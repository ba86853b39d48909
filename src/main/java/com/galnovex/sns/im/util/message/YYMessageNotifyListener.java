package com.galnovex.sns.im.util.message;

import android.content.Intent;

import com.galnovex.sns.im.entity.YYMessage;

/**
 * Supplies the notification title, text, per-contact summary and tap Intent for each incoming
 * message.
 */
public interface YYMessageNotifyListener {
    /**
     * 获取界面消息推送状态栏显示标题
     * @param message 消息体
     * @return
     */
    String getNotificationTitle(YYMessage message);

    /**
     * 获取界面消息推送状态栏显示内容
     * @param message 消息体
     * @return
     */
    String getNotificationMessage(YYMessage message);

    /**
     *获取界面消息推送状态栏显示内容_分条显示
     * @param message 消息体
     * @param fromCount 此条消息对应联系人推送的消息数
     * @param totalCount 此条消息对应推送的总消息数
     * @return
     */
    String getNotificationTotal(YYMessage message, int fromCount, int totalCount);

    /**
     * 获得推送消息预览界面Intent
     * @param message
     * @return
     */
    Intent getNotificationResponse(YYMessage message);
}
