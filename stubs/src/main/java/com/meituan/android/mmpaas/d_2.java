package com.meituan.android.mmpaas;

/** Stand-in for the maker's mmpaas SDK (obfuscated name): c.b(name) reads a group of the MmpaasParams store. */
public final class d_2 {

    public static final d_2 c = new d_2();

    private d_2() {
    }

    public ParamGroup b(String name) {
        return MmpaasParams.INSTANCE.group(name);
    }
}
