/*
 * Generic over the parsed result type; failures come as a string code with a message, such as an
 * ErrorCode pair.
 */
package com.common.common.net;

/**
 * The answer of a framework server request: the parsed result, or the failure code and message.
 */
public interface NetCallback<T> {
    void onSuccess(T result);

    void onFailed(String code, String errorMsg);
}
