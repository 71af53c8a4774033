package com.meituan.android.mmpaas;

/** Stand-in for the maker's mmpaas SDK: one parameter group as read through Paas. See ParamGroup. */
public interface PaasConfig {

    <T> T get(String key, T defaultValue);
}
