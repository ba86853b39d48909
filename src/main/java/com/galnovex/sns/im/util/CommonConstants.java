package com.galnovex.sns.im.util;

/**
 * IM SDK公用常量
 */
public class CommonConstants {

    /** 云盘公共空间的所有者常量 */
    public static final String CLOUD_DISK_PUB_OWNER = "cloud_disk_pub_owner";

    /** 云盘个人空间的所有者常量 */
    public static final String CLOUD_DISK_PERSON_OWNER = "cloud_disk_person_owner";

    /** 匿名用户JID的resource */
    public static final String ID_ANONYMOUS_RES = "ANONYMOUS";

    /** 系统通知发送者id（与整个发送方地址比较） */
    public static final String ID_SYSTEM_MESSAGE = "admin";

    /** 系统多推送发送者id（与发送方的bare name比较） */
    public static final String ID_MULTI_SYSTEM_MESSAGE = "IM";
}
