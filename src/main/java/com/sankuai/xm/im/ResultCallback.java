package com.sankuai.xm.im;

/**
 * A callback that gets either result in one place: the value on success, null on failure.
 * Callers override {@link #onResult} or the two methods of {@link Callback}.
 */
public abstract class ResultCallback<T> implements Callback<T> {
    @Override
    public void onSuccess(T result) {
        onResult(result);
    }

    @Override
    public void onFailure(int code, String message) {
        onResult(null);
    }

    public void onResult(T result) {
    }
}
