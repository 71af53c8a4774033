package com.meituan.android.cipstorage;

/**
 * The serializer under the name the metrics code uses; it is a ValueSerializer.
 */
public interface StorageSerializer<T> extends ValueSerializer<T> {
}
