// Stand-in for the maker's page-render (weaver) SDK: its debug switch, off in this build.
package com.meituan.android.common.weaver.impl.utils;

public class DebugFlags {
    public static boolean isEnabled() {
        return false;
    }
}
