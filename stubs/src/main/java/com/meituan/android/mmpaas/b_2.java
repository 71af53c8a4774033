package com.meituan.android.mmpaas;

/** Stand-in for the maker's mmpaas SDK (obfuscated name): one parameter group, read (a) and written (b). See ParamGroup. */
public interface b_2 {

    <T> T a(String key, T defaultValue);

    void b(String key, Object value);
}
