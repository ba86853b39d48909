package com.galnovex.sns.im.provider;

import com.galnovex.sns.im.entity.YYSearchEntity;
import com.galnovex.sns.im.entity.YYUser;

import java.util.List;

/**
 * 用户数据服务提供接口</br>
 *
 * @see com.galnovex.sns.im.provider.UserProvider
 * @see com.galnovex.sns.im.entity.YYUser
 */
public abstract class IUserProvider {

    /**
     * 从服务器加载用户名片并存入本地
     *
     * @param userId 用户id，为空时加载当前用户
     * @return -1 成功，2000 超时，4001 未连接，0 其他错误
     */
    public abstract int loadUser(String userId);

    /**
     * 查询本地用户，不从服务器加载
     *
     * @param userId 用户id
     * @return 用户，可能为null
     */
    public abstract YYUser queryUserNotLoad(String userId);

    /**
     * 查询本地用户，无或已过期时从服务器加载
     *
     * @param userId 用户id
     * @return 本地用户，可能为null
     */
    public abstract YYUser queryUser(String userId);

    /**
     * 按关键字搜索用户
     *
     * @param key 关键字
     * @return 搜索结果
     */
    public abstract List<YYSearchEntity> searchUserByKey(String key) throws Exception;

    /**
     * 更新用户名片
     *
     * @param user 用户
     */
    public abstract void updateUser(YYUser user) throws Exception;
}
