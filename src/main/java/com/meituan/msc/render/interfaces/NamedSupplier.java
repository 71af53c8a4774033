/*
 * Holds a component supplier with a name, a capacity and a timeout; get() simply delegates to the
 * wrapped supplier.
 */
package com.meituan.msc.render.interfaces;

import com.meituan.msc.uimanager.UIComponent;

public class NamedSupplier<T extends UIComponent> {
    public String name;
    public int capacity;
    public int timeout;
    public ComponentSupplier<T> supplier;

    public NamedSupplier(String name, int capacity, int timeout, ComponentSupplier<T> supplier) {
        this.name = name;
        this.capacity = capacity;
        this.timeout = timeout;
        this.supplier = supplier;
    }

    public T get() {
        return supplier.get();
    }
}
