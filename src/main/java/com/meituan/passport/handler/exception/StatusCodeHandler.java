/*
 * Matches errors whose known HTTP status differs from the expected one.
 */
package com.meituan.passport.handler.exception;

import android.content.Context;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.network.converter.ApiExceptionHandler;

/**
 * 处理 HTTP 状态不是期望值的错误
 */
public class StatusCodeHandler extends ExceptionHandler {
    private final int expectedStatus;

    public StatusCodeHandler(Context context, ApiExceptionHandler failureCallback, int expectedStatus) {
        super(context, failureCallback);
        this.expectedStatus = expectedStatus;
    }

    @Override
    public boolean canHandle(ApiException e) {
        // statusCode 0 means no HTTP status was known, so those errors never match. With expected
        // 200, a 500 response matches and a 200 does not.
        return e != null && e.statusCode != 0 && e.statusCode != expectedStatus;
    }
}
