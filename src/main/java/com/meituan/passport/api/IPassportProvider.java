/*
 * Interface a host implements to take a message or Throwable and report a debug flag.
 */
package com.meituan.passport.api;

/**
 * 宿主提供的调试能力（ServiceLoader key "passport.status.debug"）
 */
public interface IPassportProvider {
    void throwExceptionIfDebug(String message);

    void throwExceptionIfDebug(Throwable e);

    boolean isDebug();
}
