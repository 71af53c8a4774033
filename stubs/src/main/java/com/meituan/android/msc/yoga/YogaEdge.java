package com.meituan.android.msc.yoga;

/**
 * Stand-in for the maker's JNI Yoga fork (layout engine): the edges of a box.
 */
public enum YogaEdge {
    LEFT, TOP, RIGHT, BOTTOM, START, END, HORIZONTAL, VERTICAL, ALL
}
