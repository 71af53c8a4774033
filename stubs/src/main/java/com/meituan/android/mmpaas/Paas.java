package com.meituan.android.mmpaas;

/** Stand-in for the maker's mmpaas SDK: getConfig(name) reads a group of the MmpaasParams store. */
public final class Paas {

    public static final Paas INSTANCE = new Paas();

    private Paas() {
    }

    public ParamGroup getConfig(String name) {
        return MmpaasParams.INSTANCE.group(name);
    }
}
