// Stand-in for the maker's page-load (weaver) SDK: the factory of view matchers it asks for (the MRN matcher, the
// matchers for a page).
package com.meituan.android.common.weaver.impl;

import com.meituan.android.common.weaver.impl.natives.Page;
import com.meituan.android.common.weaver.impl.natives.matchers.ViewMatcher;

import java.util.List;

public interface ViewMatcherFactory {
    ViewMatcher createMRNMatcher();

    List<ViewMatcher> createPageMatchers(Page page);
}
