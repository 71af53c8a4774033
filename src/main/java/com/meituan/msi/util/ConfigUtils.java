package com.meituan.msi.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Remote feature flags by key; isEnabledFor limits a flag to some container types. With no config
 * server no flag is on.
 */
public class ConfigUtils {
    public static final Map<String, Boolean> flags = new HashMap<>();
    public static final Map<String, Set<String>> enabledTypes = new HashMap<>();

    public static boolean isEnabled(String key) {
        Boolean value = flags.get(key);
        return value != null && value;
    }

    public static boolean isEnabledFor(String key, String type) {
        Set<String> types = enabledTypes.get(key);
        return isEnabled(key) || (types != null && types.contains(type));
    }
}
