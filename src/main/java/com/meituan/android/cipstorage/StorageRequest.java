package com.meituan.android.cipstorage;

/**
 * One read or write on the storage.
 */
public class StorageRequest {
}
