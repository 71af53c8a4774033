// Stand-in for the maker's base share utilities: the current page's analytics name, which no page tracker of this
// build knows (empty).
package com.meituan.android.base.share;

public class ShareBaseUtils {
    public static String getPageName() {
        return "";
    }
}
