package com.meituan.android.msc.yoga;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the maker's JNI Yoga fork (layout engine). No flexbox layout is computed: a node
 * keeps its paddings, and a leaf with a measure function takes the size it measures.
 */
public class YogaNode {
    public final Map<YogaEdge, Float> paddings = new EnumMap<>(YogaEdge.class);
    public YogaMeasureFunction measureFunction;
    public boolean dirty;
    public float layoutWidth;
    public float layoutHeight;

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        this.measureFunction = measureFunction;
    }

    public void setPadding(YogaEdge edge, float padding) {
        paddings.put(edge, padding);
    }

    public YogaValue getPadding(YogaEdge edge) {
        Float padding = paddings.get(edge);
        return new YogaValue(padding == null ? 0 : padding);
    }

    public void dirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Lays out a leaf within the given bounds (NaN for unbounded).
     */
    public void calculateLayout(float width, float height) {
        if (measureFunction != null) {
            long output = measureFunction.measure(this, width,
                    Float.isNaN(width) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST, height,
                    Float.isNaN(height) ? YogaMeasureMode.UNDEFINED : YogaMeasureMode.AT_MOST);
            layoutWidth = YogaMeasureOutput.getWidth(output);
            layoutHeight = YogaMeasureOutput.getHeight(output);
        }
        dirty = false;
    }

    public float getLayoutWidth() {
        return layoutWidth;
    }

    public float getLayoutHeight() {
        return layoutHeight;
    }
}
