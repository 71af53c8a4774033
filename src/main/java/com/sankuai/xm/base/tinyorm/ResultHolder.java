package com.sankuai.xm.base.tinyorm;

/**
 * Carries a result out of a task.
 */
public class ResultHolder<T> {
    private volatile T value;

    public void set(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
