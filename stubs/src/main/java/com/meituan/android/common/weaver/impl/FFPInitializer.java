// Stand-in for the maker's page-load (weaver) SDK: its start, which keeps the matcher factory and config. Nothing is
// measured or reported.
package com.meituan.android.common.weaver.impl;

import android.content.Context;

public class FFPInitializer {
    static volatile ViewMatcherFactory factory;
    static volatile FFPConfig config;

    public static void init(Context context, ViewMatcherFactory matcherFactory, FFPConfig ffpConfig) {
        factory = matcherFactory;
        config = ffpConfig;
    }
}
