package com.meituan.android.msc.yoga;

/**
 * Stand-in for the maker's JNI Yoga fork (layout engine): measures a leaf node.
 */
public interface YogaMeasureFunction {
    long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
