/*
 * Catch-all handler that passes every error to its failure callback.
 */
package com.meituan.passport.handler.exception;

import android.content.Context;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.network.converter.ApiExceptionHandler;

/**
 * 兜底：处理其余所有错误
 */
public class DefaultExceptionHandler extends ExceptionHandler {

    public DefaultExceptionHandler(Context context, ApiExceptionHandler failureCallback) {
        super(context, failureCallback);
    }

    @Override
    public boolean canHandle(ApiException e) {
        // Always true, so the chain stops here and any handler linked after it is never reached.
        return true;
    }
}
