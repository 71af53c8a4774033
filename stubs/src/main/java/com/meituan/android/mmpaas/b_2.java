package com.meituan.android.mmpaas;

/** Stand-in for the maker's mmpaas SDK (obfuscated name): the read side of one parameter group. See ParamGroup. */
public interface b_2 {

    <T> T a(String key, T defaultValue);
}
