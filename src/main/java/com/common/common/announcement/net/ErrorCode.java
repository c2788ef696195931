/*
 * Each failure pairs a negative code string with an English message; the code is a String, the
 * form NetCallback.onFailed takes.
 */
package com.common.common.announcement.net;

/**
 * Failures of the announcement requests themselves.
 */
public enum ErrorCode {
    SERVER_ERR("-2", "server error"),
    NET_ERR("-1", "network error");

    public final String code;
    public final String msg;

    ErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
