package com.meituan.android.mmpaas;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's mmpaas SDK: the app's one parameter store, a group per name. PaasConfigCenter, Paas
 * and ConfigManager are the other names the code reads it under.
 */
public final class MmpaasParams {

    public static final MmpaasParams INSTANCE = new MmpaasParams();

    private final Map<String, ParamGroup> groups = new ConcurrentHashMap<>();

    private MmpaasParams() {
    }

    public ParamGroup group(String name) {
        return groups.computeIfAbsent(name, key -> new ParamGroup());
    }
}
