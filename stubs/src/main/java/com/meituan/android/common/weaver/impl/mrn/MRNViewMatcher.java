// Stand-in for the maker's page-load (weaver) SDK: its matcher of MRN (React Native) pages.
package com.meituan.android.common.weaver.impl.mrn;

import com.meituan.android.common.weaver.impl.natives.matchers.ViewMatcher;

public class MRNViewMatcher extends ViewMatcher {
}
