package com.meituan.msi.api;

/**
 * The name some callers use for ApiCallback.
 */
public interface i_2<T> extends ApiCallback<T> {
}
