/*
 * Generic no-argument callback whose call() returns a value of type T.
 */
package com.meituan.like.android.common.api;

public interface Function0R<T> {

    T call();

}
