package com.meituan.android.mmpaas;

/** Stand-in for the maker's mmpaas SDK (placeholder name): one parameter area as read by the SDK wrappers. See ParamGroup. */
public interface BgTrafficTrace {

    <T> T get(String key, T defaultValue);

    BgTrafficTrace put(String key, Object value);
}
