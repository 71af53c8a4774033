/*
 * Matches errors by their business code against a fixed set of codes.
 */
package com.meituan.passport.handler.exception;

import android.content.Context;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.network.converter.ApiExceptionHandler;

/**
 * 处理给定的业务错误码
 */
public class ErrorCodeHandler extends ExceptionHandler {
    private final int[] codes;

    public ErrorCodeHandler(Context context, ApiExceptionHandler failureCallback, int... codes) {
        super(context, failureCallback);
        this.codes = codes;
    }

    @Override
    public boolean canHandle(ApiException e) {
        // A null exception, a null code array, or an empty one never matches.
        if (e == null || codes == null) {
            return false;
        }
        for (int code : codes) {
            // e.code holds the body's "code" field when present, else the HTTP status or -1. So
            // with codes {101, 102}, an error whose code is 102 is handled.
            if (code == e.code) {
                return true;
            }
        }
        return false;
    }
}
