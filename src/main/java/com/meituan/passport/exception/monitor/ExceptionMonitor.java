/*
 * Keeps one ExceptionMonitor, created once by the synchronized init. Handles both ApiException and
 * other Throwable events by writing their string form to WowDebugLog under the "ExceptionMonitor"
 * tag. String.valueOf turns a null argument into the text "null" instead of throwing.
 */
package com.meituan.passport.exception.monitor;

import android.content.Context;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.listener.ApiExceptionListener;
import com.meituan.passport.exception.monitor.listener.ExceptionListener;
import com.meituan.passport.utils.WowDebugLog;

/**
 * 登录接口异常监控：异常写入调试日志
 */
public class ExceptionMonitor implements ApiExceptionListener, ExceptionListener {

    private static volatile ExceptionMonitor instance;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ExceptionMonitor();
        }
    }

    @Override
    public void exceptionOccurred(ApiException e) {
        WowDebugLog.logDebugTriple("ExceptionMonitor", "api exception", String.valueOf(e));
    }

    @Override
    public void exceptionOccurred(Throwable throwable) {
        WowDebugLog.logDebugTriple("ExceptionMonitor", "exception", String.valueOf(throwable));
    }
}
