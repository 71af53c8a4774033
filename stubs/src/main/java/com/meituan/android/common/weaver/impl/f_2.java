// Stand-in for the maker's page-load (weaver) SDK: the factory of view matchers it asks for (c: the MRN matcher, b: the
// matchers for a page).
package com.meituan.android.common.weaver.impl;

import com.meituan.android.common.weaver.impl.natives.h_2;
import com.meituan.android.common.weaver.impl.natives.matchers.ViewMatcher;

import java.util.List;

public interface f_2 {
    ViewMatcher c();

    List<ViewMatcher> b(h_2 page);
}
