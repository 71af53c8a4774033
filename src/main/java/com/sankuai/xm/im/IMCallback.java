package com.sankuai.xm.im;

/**
 * A {@link Callback} that callers subclass for the results they want.
 */
public abstract class IMCallback<T> implements Callback<T> {
}
