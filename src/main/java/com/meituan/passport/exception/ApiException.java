/*
 * Carries a business error code, an error type, and an HTTP status set after construction.
 */
package com.meituan.passport.exception;

import android.text.TextUtils;

/**
 * 登录接口错误：业务错误码 code、HTTP 状态 statusCode 与错误类型 type
 */
public class ApiException extends Exception {
    public final int code;
    public final String type;
    /**
     * Not final: RequestLoader assigns it after building the exception. It stays 0 when no HTTP
     * status is known.
     */
    public int statusCode;

    public ApiException(String message, Throwable cause, int code, String type) {
        super(message, cause);
        this.code = code;
        this.type = type;
    }

    /**
     * 本身与原因的错误信息
     */
    public String getAllMessage() {
        // Example: message "timeout" with cause message "read failed" gives "timeout: read
        // failed". An empty own message gives just the cause's message.
        String message = getMessage();
        Throwable cause = getCause();
        if (cause != null && !TextUtils.isEmpty(cause.getMessage())) {
            return TextUtils.isEmpty(message) ? cause.getMessage() : message + ": " + cause.getMessage();
        }
        // With no cause message, returns its own message, or "" when that is null.
        return message == null ? "" : message;
    }

    @Override
    public String toString() {
        return "ApiException{code=" + code + ", type=" + type + ", message=" + getMessage() + "}";
    }
}
