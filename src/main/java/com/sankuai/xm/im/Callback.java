package com.sankuai.xm.im;

/**
 * Callback of the IM calls.
 */
public interface Callback<T> extends com.sankuai.xm.base.callback.Callback<T> {
}
