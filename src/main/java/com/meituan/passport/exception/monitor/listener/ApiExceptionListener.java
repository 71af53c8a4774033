/*
 * Callback contract that receives an ApiException when one occurs.
 */
package com.meituan.passport.exception.monitor.listener;

import com.meituan.passport.exception.ApiException;

/**
 * ApiException的监听接口
 */
public interface ApiExceptionListener {
    void exceptionOccurred(ApiException e);
}
