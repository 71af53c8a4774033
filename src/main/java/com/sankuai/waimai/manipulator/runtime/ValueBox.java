/*
 * Mutable holder pairing a value with a boolean flag.
 */
package com.sankuai.waimai.manipulator.runtime;

public class ValueBox<T> {
    public T value;
    public boolean flag;

    public ValueBox(final boolean flag) {
        this.flag = flag;
    }

    public ValueBox(final T newValue) {
        this.value = newValue;
        this.flag = false;
    }

    public static <T> ValueBox<T> of(final T newValue) {
        return new ValueBox<T>(newValue);
    }

    /**
     * Leaves value null and sets the flag true, whereas of() stores the value with the flag false.
     */
    public static <T> ValueBox<T> ofFlag() {
        return new ValueBox<T>(true);
    }
}
