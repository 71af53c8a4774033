// Stand-in for the maker's native CSS parser library (com.meituan.android.msc.csslib): no native library here, so there is nothing to load.
package com.meituan.android.msc.csslib;

import android.content.Context;

/**
 * Loads the CSS parser library at app start; the stand-in has none to load.
 */
public class CssLibInitializer {
    public static void init(Context context) {
    }
}
