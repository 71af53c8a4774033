/*
 * Holds the layout side of one native view: a Yoga node, the view's tag and context, and a flag
 * set once the node is updated. setMeasureFunction and dirty forward to the Yoga node.
 */
package com.meituan.msc.mmpviews.shell;

import com.meituan.android.msc.yoga.YogaMeasureFunction;
import com.meituan.android.msc.yoga.YogaNode;
import com.meituan.msc.jse.bridge.ReactContext;

/**
 * The layout side of a native view: its Yoga node and the context it lives in.
 */
public class MPLayoutShadowNode {
    /**
     * Each shadow node owns a Yoga node of its own from construction; managers read its laid-out
     * width and height.
     */
    public final YogaNode yogaNode = new YogaNode();
    public ReactContext themedContext;
    public int reactTag;
    /**
     * Set by markUpdated; nothing in this class resets it.
     */
    public boolean updated;

    public void setThemedContext(ReactContext themedContext) {
        this.themedContext = themedContext;
    }

    public ReactContext getThemedContext() {
        return themedContext;
    }

    public YogaNode getYogaNode() {
        return yogaNode;
    }

    public void setMeasureFunction(YogaMeasureFunction measureFunction) {
        yogaNode.setMeasureFunction(measureFunction);
    }

    public void markUpdated() {
        updated = true;
    }

    public void dirty() {
        yogaNode.dirty();
    }
}
