package com.common.common.utils;

/**
 * 结果回调事件的接口定义
 *
 * @param <T> 返回的泛型类型结果
 */
public interface ResultCallback<T> {
    void onResult(T sku);
}
