package com.meituan.msc.mmpviews.scroll.nested;

/**
 * An outer scroller that accepts nested scrolling only from the child views registered with it.
 */
public interface NestedScrollingTarget {
    void removeNestedChildId(int childId);

    void addNestedChildId(int childId, int offset);
}
