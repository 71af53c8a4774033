/*
 * Same lazy singleton over CIPStorageCenter as CIPStorageUtil, but opened on the "WowConfig"
 * channel and with float accessors added; each getter and setter forwards its key, default or
 * value unchanged and returns the storage center's result.
 */
package com.meituan.like.android.common.utils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.like.android.MainApplication;

import java.util.Set;

public final class ConfigStorageUtil {
    private static final String CIP_CHANNEL = "WowConfig";
    /**
     * Set once when the singleton is built; all accessors go through it, so keys here are kept
     * under a channel name separate from CIPStorageUtil's.
     */
    private final CIPStorageCenter cipStorageCenter;
    private static ConfigStorageUtil instance;

    /**
     * The first call opens the storage with MainApplication.getAppContext(), so the application
     * context must be available before any config read or write.
     */
    public static ConfigStorageUtil getInstance() {
        if (instance == null) {
            instance = new ConfigStorageUtil();
        }
        return instance;
    }

    private ConfigStorageUtil() {
        cipStorageCenter = CIPStorageCenter.instance(MainApplication.getAppContext(), CIP_CHANNEL);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return cipStorageCenter.getBoolean(key, defaultValue);
    }

    /**
     * Float accessors exist only in this wrapper; CIPStorageUtil has none.
     */
    public float getFloat(String key, float defaultValue) {
        return cipStorageCenter.getFloat(key, defaultValue);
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

    public boolean setBoolean(String key, boolean value) {
        return cipStorageCenter.setBoolean(key, value);
    }

    public boolean setFloat(String key, float value) {
        return cipStorageCenter.setFloat(key, value);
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
