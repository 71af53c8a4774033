/*
 * Callback taking no arguments and returning nothing, run through call().
 */
package com.meituan.like.android.common.api;

public interface Function0 {

    void call();

}
