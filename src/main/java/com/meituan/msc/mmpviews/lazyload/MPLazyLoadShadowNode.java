package com.meituan.msc.mmpviews.lazyload;

import com.meituan.msc.mmpviews.shell.MPLayoutShadowNode;

/**
 * Shadow node of a lazy-load list: the list lays out its own items, so it adds nothing to the
 * node's layout.
 */
public class MPLazyLoadShadowNode extends MPLayoutShadowNode {
}
