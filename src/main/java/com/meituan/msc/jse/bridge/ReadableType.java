/*
 * The kinds of value that can arrive from JS.
 */
package com.meituan.msc.jse.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
