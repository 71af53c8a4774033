package com.meituan.android.msc.yoga;

/**
 * Stand-in for the maker's JNI Yoga fork (layout engine): a length in points.
 */
public class YogaValue {
    public final float value;

    public YogaValue(float value) {
        this.value = value;
    }
}
