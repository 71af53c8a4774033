/*
 * Supplies MRN view matchers to the provider lookup; it ignores the page and creates a new
 * MRNViewMatcher on every call.
 */
package com.talmetia.android.wrapper.ffp_mrn;

import com.meituan.android.common.weaver.impl.mrn.MRNViewMatcher;
import com.meituan.android.common.weaver.impl.natives.Page;
import com.meituan.android.common.weaver.impl.natives.matchers.ViewMatcher;
import com.talmetia.android.wrapper.ffp2.IViewMatcherProvider;

public class MRNViewMatcherProvider implements IViewMatcherProvider {
    @Override
    public ViewMatcher provideMatcher(Page page) {
        return new MRNViewMatcher();
    }
}
