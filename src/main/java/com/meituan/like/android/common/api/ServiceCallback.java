/*
 * Two-outcome callback with success() and fail(), neither carrying data.
 */
package com.meituan.like.android.common.api;

public interface ServiceCallback {

    void success();

    void fail();

}
