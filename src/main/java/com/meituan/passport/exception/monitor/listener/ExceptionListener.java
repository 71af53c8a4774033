/*
 * Callback contract that receives any Throwable when one occurs.
 */
package com.meituan.passport.exception.monitor.listener;

/**
 * 任意异常的监听
 */
public interface ExceptionListener {
    void exceptionOccurred(Throwable throwable);
}
