package com.meituan.android.msc.yoga;

/**
 * Stand-in for the maker's JNI Yoga fork (layout engine): how a measured size is bounded.
 */
public enum YogaMeasureMode {
    UNDEFINED, EXACTLY, AT_MOST
}
