package com.meituan.msc.modules.manager;

/**
 * An event sent to everything listening on one engine.
 */
public class EngineEvent<T> {
    public final String name;
    public final T data;

    public EngineEvent(String name) {
        this(name, null);
    }

    public EngineEvent(String name, T data) {
        this.name = name;
        this.data = data;
    }
}
