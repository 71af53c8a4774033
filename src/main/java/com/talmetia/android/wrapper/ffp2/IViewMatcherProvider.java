/*
 * Contract for a service-loaded source of one view matcher for a page, which may be null.
 */
package com.talmetia.android.wrapper.ffp2;

import com.meituan.android.common.weaver.impl.natives.Page;
import com.meituan.android.common.weaver.impl.natives.matchers.ViewMatcher;

public interface IViewMatcherProvider {
    ViewMatcher provideMatcher(Page page);
}
