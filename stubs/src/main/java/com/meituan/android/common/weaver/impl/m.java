// Stand-in for the maker's page-load (weaver) SDK: its start, which keeps the matcher factory and config. Nothing is
// measured or reported.
package com.meituan.android.common.weaver.impl;

import android.content.Context;

public class m {
    static volatile f_2 factory;
    static volatile d_2 config;

    public static void d(Context context, f_2 matcherFactory, d_2 ffpConfig) {
        factory = matcherFactory;
        config = ffpConfig;
    }
}
