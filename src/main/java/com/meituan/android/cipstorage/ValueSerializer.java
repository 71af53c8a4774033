package com.meituan.android.cipstorage;

/**
 * Turns a stored object into the string kept in its channel and back.
 */
public interface ValueSerializer<T> {

    T deserializeFromString(String value);

    String serializeAsString(T value);
}
