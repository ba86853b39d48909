package com.galnovex.sns.im.cache;

import android.graphics.Bitmap;

/**
 * 缓存加载结果回调
 */
public interface ICacheCallBackHandler {

    /**
     * 开始异步加载
     *
     * @param respObject 接收结果的对象（如ImageView）
     * @param data       数据键
     */
    void onStart(Object respObject, Object data);

    /**
     * 加载完成
     *
     * @param respObject 接收结果的对象
     * @param data       数据键
     * @param buffer     数据，未取到时为null
     */
    void onSuccess(Object respObject, Object data, byte[] buffer);

    /**
     * 加载失败
     */
    void onFailure(Object respObject, Object data);

    /**
     * 设置加载中显示的图片
     */
    void setLoadingImage(Bitmap bitmap);

    /**
     * 设置默认图标资源id
     */
    void setLoadingImage(int defaultIconId);
}
