// Stand-in for the maker's page-load (weaver) SDK: the factory of view matchers it asks for (c: the MRN matcher, b: the
// matchers for a page).
package com.meituan.android.common.weaver.impl;

import com.meituan.android.common.weaver.impl.natives.h_2;
import com.meituan.android.common.weaver.impl.natives.matchers.a_2;

import java.util.List;

public interface f_2 {
    a_2 c();

    List<a_2> b(h_2 page);
}
