package com.sankuai.xm.base.entity;

/**
 * An event that carries one piece of data.
 */
public class DataEvent<T> {
    private final T data;

    public DataEvent(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
