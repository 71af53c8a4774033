/*
 * Base of the error-handling chain. Each handler decides with canHandle whether an error is its
 * own. A matching handler reports to its failureCallback; otherwise the error goes to next. The
 * boolean result tells the caller whether some handler took the error.
 */
package com.meituan.passport.handler.exception;

import android.content.Context;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.network.converter.ApiExceptionHandler;

/**
 * 错误处理链的一环：能处理的错误交给 failureCallback，否则交给下一环
 */
public abstract class ExceptionHandler implements ApiExceptionHandler {
    public final Context context;
    public final ApiExceptionHandler failureCallback;
    /**
     * Set by ExceptionHandlerChain when handlers are linked.
     */
    public ExceptionHandler next;

    public ExceptionHandler(Context context, ApiExceptionHandler failureCallback) {
        this.context = context;
        this.failureCallback = failureCallback;
    }

    public abstract boolean canHandle(ApiException e);

    @Override
    public boolean handle(ApiException e, boolean autoRegisterEnv) {
        if (canHandle(e)) {
            // With no failure callback, a matching handler still counts the error as handled and
            // returns true.
            return failureCallback == null || failureCallback.handle(e, autoRegisterEnv);
        }
        if (next != null) {
            return next.handle(e, autoRegisterEnv);
        }
        // End of the chain with no match means unhandled.
        return false;
    }
}
