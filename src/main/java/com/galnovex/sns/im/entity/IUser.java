package com.galnovex.sns.im.entity;

/**
 * 可显示的用户类对象（好友、群、群成员）
 */
public interface IUser {

    /**
     * @return 显示名称
     */
    String getName();

    /**
     * @return 标识（bare id）
     */
    String getId();

    /**
     * @return 头像地址，可为null
     */
    String getIcon();
}
