/*
 * Pairs a key with a ParamValue; the fields are final, but the content of the ParamValue can still
 * change.
 */
package com.meituan.passport.pojo;

import com.meituan.passport.pojo.request.ParamValue;

/**
 * 一个附加请求参数
 */
public class KeyValue {
    public final String key;
    public final ParamValue<String> value;

    public KeyValue(String key, ParamValue<String> value) {
        this.key = key;
        this.value = value;
    }
}
