// Stand-in for the maker's common utils (com.sankuai.common.utils): the obfuscated emptiness checks.
package com.sankuai.common.utils;

import android.text.TextUtils;

import java.util.Collection;

public final class c_2 {

    private c_2() {
    }

    public static boolean b(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean b(Collection<?> collection) {
        return CollectionUtils.isEmpty(collection);
    }
}
