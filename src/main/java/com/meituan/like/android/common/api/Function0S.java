/*
 * No-argument callback whose call() produces a String result.
 */
package com.meituan.like.android.common.api;

public interface Function0S {

    String call();

}
