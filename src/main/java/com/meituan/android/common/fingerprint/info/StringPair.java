/*
 * Holds a name and a value string, and substitutes an empty string for either one when null is
 * passed.
 */
package com.meituan.android.common.fingerprint.info;

/**
 * 存放一对字符串，包括名字和值
 */
public class StringPair {

    public final String name;// 名字
    public final String value;// 值

    public StringPair(String name, String value) {
        this.name = name == null ? "" : name;
        this.value = value == null ? "" : value;
    }

}
