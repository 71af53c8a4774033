/*
 * Holds a named module value with an integer type. A null name or value is replaced by an empty
 * string, so readers never see null.
 */
package com.meituan.android.common.fingerprint.info;

/**
 * 存储模块信息
 */
public class ModuleInfo {

    public final String name;// 键
    public final int type;// 类型
    public final String value;// 值

    public ModuleInfo(String name, String value, int type) {
        this.name = name == null ? "" : name;
        this.value = value == null ? "" : value;
        this.type = type;
    }
}
