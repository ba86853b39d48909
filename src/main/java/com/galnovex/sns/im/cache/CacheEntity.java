/*
 * Pairs the object that receives a load result with the AsyncEntity loading for it; the receiver
 * is fixed at construction, while the task can be replaced or cleared.
 */
package com.galnovex.sns.im.cache;

/**
 * 一次加载请求的接收对象及其当前的加载任务
 */
public class CacheEntity {

    private final Object responseObject;

    private AsyncEntity asyncEntity;

    public CacheEntity(Object responseObject) {
        this.responseObject = responseObject;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    public AsyncEntity getAsyncEntity() {
        return asyncEntity;
    }

    public void setAsyncEntity(AsyncEntity asyncEntity) {
        this.asyncEntity = asyncEntity;
    }
}
