/*
 * Callback interface that reports completion with one integer status code.
 */
package com.common.common.utils;

/**
 * 完成回调接口
 */
public interface CompletionCallback {
    void onComplete(int status);
}
