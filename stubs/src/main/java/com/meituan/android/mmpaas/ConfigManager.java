package com.meituan.android.mmpaas;

/** Stand-in for the maker's mmpaas SDK: getConfig(name) reads a group of the MmpaasParams store. */
public final class ConfigManager {

    public static final ConfigManager instance = new ConfigManager();

    private ConfigManager() {
    }

    public ParamGroup getConfig(String name) {
        return MmpaasParams.INSTANCE.group(name);
    }
}
