/*
 * Takes one value and returns nothing, like java.util.function.Consumer.
 */
package com.meituan.msc.common.support.java.util.function;

public interface Consumer<T> {
    void accept(T t);
}
