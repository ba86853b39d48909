package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.entity.YYRoster;

import java.util.List;

/**
 * 好友数据服务提供接口</br>
 * 返回int的方法以-1表示成功，其他值为错误码
 *
 * @see com.galnovex.sns.im.provider.RosterProvider
 * @see com.galnovex.sns.im.entity.YYRoster
 */
public abstract class IRosterProvider {

    /**
     * 从服务器加载好友列表并同步到本地
     *
     * @return 好友列表，null 加载失败
     */
    public abstract List<YYRoster> getRosterItems();

    /**
     * 发送添加好友请求
     *
     * @param userId 用户id
     * @return -1 成功，4001 未连接，5001 其他错误
     */
    public abstract int addRosterItem(String userId);

    /**
     * 删除好友
     *
     * @param userId 用户id
     * @return -1 成功，1007 不是好友，2000 超时，4001 未连接，0 其他错误
     */
    public abstract int deleteRosterItem(String userId);

    /**
     * 查询本地好友
     *
     * @param userId 好友id
     * @return 好友，不存在时返回roster id为空的好友
     */
    public abstract YYRoster queryRosterItem(String userId);

    /**
     * 查询本地所有好友
     *
     * @return 好友列表
     */
    public abstract List<YYRoster> queryRosterItems();

    /**
     * 更新好友某一端的在线状态
     *
     * @param userId     好友id
     * @param clientType 端类型 0 android，1 ios，2 web，3 desk
     * @param state      状态 0 下线，1 上线，2 其他，3 忙碌，4 离开
     * @return 更新的行数
     */
    public abstract int updateRosterState(String userId, int clientType, int state);

    /**
     * 修改好友备注名
     *
     * @param name   新名称
     * @param userId 好友id
     * @return -1 成功，10001 名称为空，2000 超时，4001 未连接，0 其他错误
     */
    public abstract int reNameRoster(String name, String userId);

    /**
     * 将当前用户的所有好友置为下线
     *
     * @return 更新的行数
     */
    public abstract int BatchSetRosterStateToOffLine();
}
