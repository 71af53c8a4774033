package com.sankuai.xm.im;

/**
 * The short name that older callers use for {@link Callback}.
 */
public interface a_2<T> extends Callback<T> {
}
