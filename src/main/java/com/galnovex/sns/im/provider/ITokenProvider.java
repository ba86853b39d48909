package com.galnovex.sns.im.provider;

/**
 * <p>Title: TokenProvider</p>
 * <p>Description: 鉴权管理提供者</p>
 */
public abstract class ITokenProvider {

    /**
     * 获取Token</br>
     */
    public abstract String getToken();

    /**
     * 获取Token过期时间</br>
     */
    public abstract String getExpiration();

}
