package com.meituan.android.mmpaas;

/** Stand-in for the maker's mmpaas SDK: getNamespace(name) reads a group of the MmpaasParams store. */
public final class PaasConfigCenter {

    public static final PaasConfigCenter INSTANCE = new PaasConfigCenter();

    private PaasConfigCenter() {
    }

    public ParamGroup getNamespace(String name) {
        return MmpaasParams.INSTANCE.group(name);
    }
}
