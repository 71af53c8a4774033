// Stand-in for the maker's common UI library's styleables (its R.styleable under an obfuscated name): the alphabet bar's
// attributes, declared in res/values/android_attrs.xml.
package com.meituan.android.common.ui;

import com.meituan.like.android.R;

public final class h_2 {
    public static final int[] MtAlphabeticBar = R.styleable.MtAlphabeticBar;
    public static final int MtAlphabeticBar_mtText_distance = R.styleable.MtAlphabeticBar_mtText_distance;
    public static final int MtAlphabeticBar_mtCenter_vertical = R.styleable.MtAlphabeticBar_mtCenter_vertical;
    public static final int MtAlphabeticBar_mtText_size = R.styleable.MtAlphabeticBar_mtText_size;
    public static final int MtAlphabeticBar_mtText_color = R.styleable.MtAlphabeticBar_mtText_color;
}
