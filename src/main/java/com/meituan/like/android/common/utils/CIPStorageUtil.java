/*
 * Lazily creates one process-wide wrapper around a CIPStorageCenter opened on the "WowAndroid"
 * channel and forwards typed get and set calls to it unchanged; EnvUtils keeps its environment
 * name and local host here.
 */
package com.meituan.like.android.common.utils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.like.android.MainApplication;

import java.util.Set;

public final class CIPStorageUtil {
    private static final String CIP_CHANNEL = "WowAndroid";
    /**
     * Set once in the constructor; every getter and setter delegates to it, so all callers read
     * and write the same channel.
     */
    private final CIPStorageCenter cipStorageCenter;
    private static CIPStorageUtil instance;

    /**
     * The first call opens the storage with MainApplication.getAppContext(), so the application
     * context must already be available then.
     */
    public static CIPStorageUtil getInstance() {
        if (instance == null) {
            instance = new CIPStorageUtil();
        }
        return instance;
    }

    private CIPStorageUtil(String cipChannel) {
        cipStorageCenter = CIPStorageCenter.instance(MainApplication.getAppContext(), cipChannel);
    }

    private CIPStorageUtil() {
        cipStorageCenter = CIPStorageCenter.instance(MainApplication.getAppContext(), CIP_CHANNEL);
    }

    /**
     * defaultValue is passed straight to the storage center, which decides when it is returned.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return cipStorageCenter.getBoolean(key, defaultValue);
    }

    public int getInteger(String key, int defaultValue) {
        return cipStorageCenter.getInteger(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return cipStorageCenter.getLong(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return cipStorageCenter.getString(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return cipStorageCenter.getStringSet(key, defaultValue);
    }

    /**
     * Setters return the storage center's boolean result unchanged.
     */
    public boolean setBoolean(String key, boolean value) {
        return cipStorageCenter.setBoolean(key, value);
    }

    public boolean setInteger(String key, int value) {
        return cipStorageCenter.setInteger(key, value);
    }

    public boolean setLong(String key, long value) {
        return cipStorageCenter.setLong(key, value);
    }

    public boolean setString(String key, String value) {
        return cipStorageCenter.setString(key, value);
    }

    public boolean setStringSet(String key, Set<String> value) {
        return cipStorageCenter.setStringSet(key, value);
    }
}
