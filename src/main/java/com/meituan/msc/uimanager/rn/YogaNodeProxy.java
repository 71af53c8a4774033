/*
 * Adapts a com.facebook.yoga.YogaNode to the msc YogaNodeJNIFinalizer API. Layout runs, layout
 * reads and most style setters and getters forward to the wrapped delegate. YogaStyleConverter
 * translates enums, edges, values and callbacks in each direction between the two type families.
 * The child structure is mirrored: addChildAt and removeChildAt keep the inherited mChildren list
 * and mOwner links in step with the delegate's own children. The data object, RN tag and virtual
 * flag live only in this proxy's fields. A set of overrides call reportUnsupported, whose body is
 * empty, and return fixed null, false or 0 values.
 */
package com.meituan.msc.uimanager.rn;

import com.meituan.android.msc.yoga.YogaAlign;
import com.meituan.android.msc.yoga.YogaBaselineFunction;
import com.meituan.android.msc.yoga.YogaDirection;
import com.meituan.android.msc.yoga.YogaDisplay;
import com.meituan.android.msc.yoga.YogaEdge;
import com.meituan.android.msc.yoga.YogaFlexDirection;
import com.meituan.android.msc.yoga.YogaJustify;
import com.meituan.android.msc.yoga.YogaMeasureFunction;
import com.meituan.android.msc.yoga.YogaNode;
import com.meituan.android.msc.yoga.YogaNodeJNIBase;
import com.meituan.android.msc.yoga.YogaNodeJNIFinalizer;
import com.meituan.android.msc.yoga.YogaOverflow;
import com.meituan.android.msc.yoga.YogaPositionType;
import com.meituan.android.msc.yoga.YogaValue;
import com.meituan.android.msc.yoga.YogaWrap;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * 将com.facebook.yoga节点包装，主要处理和给到外部的Yoga枚举
 */
public class YogaNodeProxy extends YogaNodeJNIFinalizer {
    /**
     * Fixed at construction; every forwarding method reaches it through getDelegate, including
     * calls made on other proxies in copyStyle and addChildAt.
     */
    public final com.facebook.yoga.YogaNode delegate;
    /**
     * Stays null until setData is called. It is never passed to the delegate.
     */
    @Nullable
    public Object data;

    /**
     * Written only by setIsVirtual and read only by isVirtual. It is not pushed to the delegate,
     * so it has no effect on the delegate's layout.
     */
    public boolean virtualFlag = false;

    /**
     * Stays -1 until setRNTag is called. getRNTag returns it unchanged.
     */
    public int rnTag = -1;

    /**
     * Nothing is copied from the delegate. mChildren stays in step with the delegate's children
     * only through later addChildAt and removeChildAt calls on this proxy.
     */
    public YogaNodeProxy(com.facebook.yoga.YogaNode delegate) {
        this.delegate = delegate;
    }

    @Override
    public void calculateLayout(float width, float height) {
        // Layout runs on the delegate tree. Its results are read back through getLayoutX,
        // getLayoutWidth and the other layout getters below.
        getDelegate().calculateLayout(width, height);
    }

    /**
     * The body is empty, so calls that route through here have no side effect beyond the fixed
     * return values of their callers.
     */
    public void reportUnsupported(String method) {
    }

    @Override
    public void print() {
        getDelegate().print();
    }

    @Override
    public void reset() {
        getDelegate().reset();
    }

    @Override
    public void dirty() {
        getDelegate().dirty();
    }

    @Override
    public void copyStyle(YogaNode srcNode) {
        // Only a proxy exposes a delegate that the delegate's copyStyle can accept. Any other
        // source node is ignored without an error.
        if (!(srcNode instanceof YogaNodeProxy)) {
            return;
        }
        getDelegate().copyStyle(((YogaNodeProxy) srcNode).getDelegate());
    }

    @Override
    public void addChildAt(YogaNode child, int i) {
        // A child that is not a proxy is dropped silently, and neither this proxy's list nor the
        // delegate changes.
        if (!(child instanceof YogaNodeProxy)) {
            return;
        }
        YogaNodeProxy childProxy = (YogaNodeProxy) child;
        // The check reads the proxy's mOwner, not the delegate's parent. A child attached
        // elsewhere must be removed through removeChildAt first.
        if (childProxy.mOwner != null) {
            throw new IllegalStateException("Child already has a parent, it must be removed first.");
        }

        // The list is created on the first add with initial capacity 4.
        if (mChildren == null) {
            mChildren = new ArrayList<>(4);
        }
        // The same index is used on the delegate two lines below, so position i matches in both
        // trees. Example: children [A, B] and addChildAt(C, 1) give [A, C, B] in both.
        // ArrayList.add throws IndexOutOfBoundsException when i exceeds the size, and it does so
        // before mOwner or the delegate change.
        mChildren.add(i, childProxy);
        childProxy.mOwner = this;
        getDelegate().addChildAt(childProxy.getDelegate(), i);
    }

    @Override
    public void setIsVirtual(boolean isVirtual) {
        // Only the local flag changes; the value never reaches the delegate.
        this.virtualFlag = isVirtual;
        reportUnsupported("setIsVirtual");
    }

    @Override
    public boolean isVirtual() {
        reportUnsupported("isVirtual");
        return virtualFlag;
    }

    @Override
    public void setIsReferenceBaseline(boolean isReferenceBaseline) {
        getDelegate().setIsReferenceBaseline(isReferenceBaseline);
    }

    @Override
    public YogaNodeJNIBase cloneWithChildren() {
        // Both clone overrides return null, so any caller that clones through this proxy has to
        // handle a null result.
        reportUnsupported("cloneWithChildren");
        return null;
    }

    @Override
    public YogaNodeJNIBase cloneWithoutChildren() {
        reportUnsupported("cloneWithChildren");
        return null;
    }

    @Override
    public void setIsRootView(boolean isRootView) {
        // The argument is discarded, and isRootView below always returns false whatever was passed
        // here.
        reportUnsupported("setIsRootView");
    }

    @Override
    public YogaNodeJNIBase removeChildAt(int i) {
        // A null list means nothing was ever added through addChildAt, so this throws rather than
        // returning null.
        if (mChildren == null) {
            throw new IllegalStateException(
                    "Trying to remove a child of a YogaNode that does not have children");
        }

        // addChildAt accepts only proxies, so the cast holds for children added through it. An
        // index out of range throws before mOwner or the delegate change. Clearing mOwner lets the
        // removed child be added again.
        YogaNodeProxy childProxy = (YogaNodeProxy) mChildren.remove(i);
        childProxy.mOwner = null;
        getDelegate().removeChildAt(i);
        return childProxy;
    }

    @Override
    public boolean isOutOfFlowPositioned() {
        reportUnsupported("isOutOfFlowPositioned");
        return false;
    }

    @Override
    public boolean isChildrenWithPositionedChanged() {
        reportUnsupported("isChildrenWithPositionedChanged");
        return false;
    }

    @Override
    public void resetChildrenWithPositionedChanged() {
        reportUnsupported("resetChildrenWithPositionedChanged");
    }

    @Override
    public List<Integer> getAllSortedDrawingChildrenRNTags() {
        // Returns null rather than an empty list.
        reportUnsupported("getAllSortedDrawingChildrenRNTags");
        return null;
    }

    @Override
    public List<Long> getAllSortedDrawingChildrenNativePointIds() {
        reportUnsupported("getAllSortedDrawingChildrenNativePointIds");
        return null;
    }

    @Override
    public long getContainingBlockId() {
        // A fixed 0 is returned; no id is looked up.
        reportUnsupported("getContainingBlockId");
        return 0;
    }

    @Override
    public void setIdForStyle(String idForStyle) {
        // The string is discarded; nothing is stored on the proxy or the delegate.
        reportUnsupported("setIdForStyle");
    }

    @Override
    public void setViewTagName(String tagName) {
        reportUnsupported("setViewTagName");
    }

    @Override
    public void setClassNames(String classNames) {
        reportUnsupported("setClassNames");
    }

    @Override
    public void setInlineStyle(String inlineStyle) {
        reportUnsupported("setInlineStyle");
    }

    @Override
    public int getZIndex() {
        // zIndex is not stored anywhere: setZIndex discards its argument, and this getter always
        // returns 0.
        reportUnsupported("getZIndex");
        return 0;
    }

    @Override
    public void setZIndex(int zIndex) {
        reportUnsupported("setZIndex");
    }

    @Override
    public float getLayoutX() {
        // Meaningful after calculateLayout has run on the delegate tree. Float results pass back
        // unconverted.
        return getDelegate().getLayoutX();
    }

    @Override
    public float getLayoutY() {
        return getDelegate().getLayoutY();
    }

    @Override
    public float getLayoutWidth() {
        return getDelegate().getLayoutWidth();
    }

    @Override
    public float getLayoutHeight() {
        return getDelegate().getLayoutHeight();
    }

    @Override
    public YogaDirection getLayoutDirection() {
        // The delegate's direction enum is mapped back to the msc YogaDirection type.
        return YogaStyleConverter.toMscDirection(getDelegate().getLayoutDirection());
    }

    @Override
    public boolean hasNewLayout() {
        return getDelegate().hasNewLayout();
    }

    @Override
    public void markLayoutSeen() {
        getDelegate().markLayoutSeen();
    }

    @Override
    public boolean isRootView() {
        reportUnsupported("isRootView");
        return false;
    }

    @Override
    public boolean isDirty() {
        return getDelegate().isDirty();
    }

    @Override
    public boolean isMeasureDefined() {
        return getDelegate().isMeasureDefined();
    }

    @Override
    public boolean isBaselineDefined() {
        return getDelegate().isBaselineDefined();
    }

    @Override
    public boolean isReferenceBaseline() {
        return getDelegate().isReferenceBaseline();
    }

    @Override
    public long getNativePointId() {
        // A fixed 0 is returned rather than the delegate's native pointer.
        reportUnsupported("getNativePointId");
        return 0;
    }

    @Override
    public void setData(Object data) {
        // Held on the proxy alone; the delegate's own data slot is not touched.
        this.data = data;
    }

    @Override
    @Nullable
    public Object getData() {
        return data;
    }

    @Override
    public void setWidth(float width) {
        // Plain float arguments pass straight through. Only enums, edges, values and callbacks go
        // through YogaStyleConverter.
        getDelegate().setWidth(width);
    }

    @Override
    public void setWidthPercent(float percent) {
        getDelegate().setWidthPercent(percent);
    }

    @Override
    public void setWidthAuto() {
        getDelegate().setWidthAuto();
    }

    @Override
    public void setHeight(float height) {
        getDelegate().setHeight(height);
    }

    @Override
    public void setHeightPercent(float percent) {
        getDelegate().setHeightPercent(percent);
    }

    @Override
    public void setHeightAuto() {
        getDelegate().setHeightAuto();
    }

    @Override
    public void setFlexDirection(YogaFlexDirection flexDirection) {
        // The msc enum is converted to the com.facebook type before it reaches the delegate.
        getDelegate().setFlexDirection(YogaStyleConverter.toYogaFlexDirection(flexDirection));
    }

    @Override
    public void setJustifyContent(YogaJustify justifyContent) {
        getDelegate().setJustifyContent(YogaStyleConverter.toYogaJustify(justifyContent));
    }

    @Override
    public void setAlignItems(YogaAlign alignItems) {
        getDelegate().setAlignItems(YogaStyleConverter.toYogaAlign(alignItems));
    }

    @Override
    public void setAlignSelf(YogaAlign alignSelf) {
        getDelegate().setAlignSelf(YogaStyleConverter.toYogaAlign(alignSelf));
    }

    @Override
    public void setAlignContent(YogaAlign alignContent) {
        getDelegate().setAlignContent(YogaStyleConverter.toYogaAlign(alignContent));
    }

    @Override
    public void setWrap(YogaWrap flexWrap) {
        getDelegate().setWrap(YogaStyleConverter.toYogaWrap(flexWrap));
    }

    @Override
    public void setFlexGrow(float flexGrow) {
        getDelegate().setFlexGrow(flexGrow);
    }

    @Override
    public void setFlexShrink(float flexShrink) {
        getDelegate().setFlexShrink(flexShrink);
    }

    @Override
    public void setFlexBasis(float flexBasis) {
        getDelegate().setFlexBasis(flexBasis);
    }

    @Override
    public void setFlexBasisPercent(float percent) {
        getDelegate().setFlexBasisPercent(percent);
    }

    @Override
    public void setFlexBasisAuto() {
        getDelegate().setFlexBasisAuto();
    }

    @Override
    public void setMargin(YogaEdge edge, float margin) {
        // The edge is translated, while the margin amount passes through unchanged.
        getDelegate().setMargin(YogaStyleConverter.toYogaEdge(edge), margin);
    }

    @Override
    public void setMarginPercent(YogaEdge edge, float percent) {
        getDelegate().setMarginPercent(YogaStyleConverter.toYogaEdge(edge), percent);
    }

    @Override
    public void setMarginAuto(YogaEdge edge) {
        getDelegate().setMarginAuto(YogaStyleConverter.toYogaEdge(edge));
    }

    @Override
    public void setPadding(YogaEdge edge, float padding) {
        getDelegate().setPadding(YogaStyleConverter.toYogaEdge(edge), padding);
    }

    @Override
    public void setPaddingPercent(YogaEdge edge, float percent) {
        getDelegate().setPaddingPercent(YogaStyleConverter.toYogaEdge(edge), percent);
    }

    @Override
    public void setBorder(YogaEdge edge, float border) {
        getDelegate().setBorder(YogaStyleConverter.toYogaEdge(edge), border);
    }

    @Override
    public void setPosition(YogaEdge edge, float position) {
        getDelegate().setPosition(YogaStyleConverter.toYogaEdge(edge), position);
    }

    @Override
    public void setPositionPercent(YogaEdge edge, float percent) {
        getDelegate().setPositionPercent(YogaStyleConverter.toYogaEdge(edge), percent);
    }

    @Override
    public void setMaxWidth(float maxWidth) {
        getDelegate().setMaxWidth(maxWidth);
    }

    @Override
    public void setMaxWidthPercent(float percent) {
        getDelegate().setMaxWidthPercent(percent);
    }

    @Override
    public void setMaxHeight(float maxheight) {
        getDelegate().setMaxHeight(maxheight);
    }

    @Override
    public void setMaxHeightPercent(float percent) {
        getDelegate().setMaxHeightPercent(percent);
    }

    @Override
    public void setMinWidth(float minWidth) {
        getDelegate().setMinWidth(minWidth);
    }

    @Override
    public void setMinWidthPercent(float percent) {
        getDelegate().setMinWidthPercent(percent);
    }

    @Override
    public void setMinHeight(float minHeight) {
        getDelegate().setMinHeight(minHeight);
    }

    @Override
    public void setMinHeightPercent(float percent) {
        getDelegate().setMinHeightPercent(percent);
    }

    @Override
    public void setAspectRatio(float aspectRatio) {
        getDelegate().setAspectRatio(aspectRatio);
    }

    @Override
    public void setMeasureFunction(final YogaMeasureFunction measureFunction) {
        // The converter receives this proxy along with the msc function. The delegate keeps only
        // the wrapper the converter returns.
        getDelegate().setMeasureFunction(YogaStyleConverter.toYogaMeasureFunction(this, measureFunction));
    }

    @Override
    public void setBaselineFunction(final YogaBaselineFunction baselineFunction) {
        // Same pattern as setMeasureFunction: this proxy and the msc baseline function go to the
        // converter.
        getDelegate().setBaselineFunction(YogaStyleConverter.toYogaBaselineFunction(this, baselineFunction));
    }

    @Override
    public void setDirection(YogaDirection direction) {
        getDelegate().setDirection(YogaStyleConverter.toYogaDirection(direction));
    }

    @Override
    public void setDisplay(YogaDisplay display) {
        getDelegate().setDisplay(YogaStyleConverter.toYogaDisplay(display));
    }

    @Override
    public YogaDirection getStyleDirection() {
        // The delegate's style direction is converted back to the msc enum. getLayoutDirection
        // above reports the computed direction instead.
        return YogaStyleConverter.toMscDirection(getDelegate().getStyleDirection());
    }

    @Override
    public void setFlex(float flex) {
        getDelegate().setFlex(flex);
    }

    @Override
    public YogaFlexDirection getFlexDirection() {
        return YogaStyleConverter.toMscFlexDirection(getDelegate().getFlexDirection());
    }

    @Override
    public YogaJustify getJustifyContent() {
        return YogaStyleConverter.toMscJustify(getDelegate().getJustifyContent());
    }

    @Override
    public YogaAlign getAlignItems() {
        return YogaStyleConverter.toMscAlign(getDelegate().getAlignItems());
    }

    @Override
    public YogaAlign getAlignSelf() {
        return YogaStyleConverter.toMscAlign(getDelegate().getAlignSelf());
    }

    @Override
    public YogaAlign getAlignContent() {
        return YogaStyleConverter.toMscAlign(getDelegate().getAlignContent());
    }

    @Override
    public float getLayoutMargin(YogaEdge edge) {
        // The edge is converted on the way in; the float result comes back unchanged.
        return getDelegate().getLayoutMargin(YogaStyleConverter.toYogaEdge(edge));
    }

    @Override
    public float getLayoutPadding(YogaEdge edge) {
        return getDelegate().getLayoutPadding(YogaStyleConverter.toYogaEdge(edge));
    }

    @Override
    public float getLayoutBorder(YogaEdge edge) {
        return getDelegate().getLayoutBorder(YogaStyleConverter.toYogaEdge(edge));
    }

    @Override
    public YogaWrap getWrap() {
        return YogaStyleConverter.toMscWrap(getDelegate().getWrap());
    }

    @Override
    public float getFlexGrow() {
        return getDelegate().getFlexGrow();
    }

    @Override
    public float getFlexShrink() {
        return getDelegate().getFlexShrink();
    }

    @Override
    public YogaValue getFlexBasis() {
        // The delegate's YogaValue, unit and amount together, is converted to the msc YogaValue
        // type.
        return YogaStyleConverter.toMscValue(getDelegate().getFlexBasis());
    }

    @Override
    public YogaValue getMargin(YogaEdge edge) {
        // Two conversions apply here: the edge goes in as a com.facebook edge, and the result
        // comes back as an msc YogaValue.
        return YogaStyleConverter.toMscValue(getDelegate().getMargin(YogaStyleConverter.toYogaEdge(edge)));
    }

    @Override
    public float getAspectRatio() {
        return getDelegate().getAspectRatio();
    }

    @Override
    public YogaValue getWidth() {
        return YogaStyleConverter.toMscValue(getDelegate().getWidth());
    }

    @Override
    public YogaValue getHeight() {
        return YogaStyleConverter.toMscValue(getDelegate().getHeight());
    }

    @Override
    public YogaValue getMinWidth() {
        return YogaStyleConverter.toMscValue(getDelegate().getMinWidth());
    }

    @Override
    public YogaValue getMinHeight() {
        return YogaStyleConverter.toMscValue(getDelegate().getMinHeight());
    }

    @Override
    public YogaValue getMaxWidth() {
        return YogaStyleConverter.toMscValue(getDelegate().getMaxWidth());
    }

    @Override
    public YogaValue getMaxHeight() {
        return YogaStyleConverter.toMscValue(getDelegate().getMaxHeight());
    }

    @Override
    public float getFlex() {
        return getDelegate().getFlex();
    }

    @Override
    public float getBorder(YogaEdge edge) {
        // Returns a raw float, unlike getMargin and getPadding, which return converted YogaValue
        // objects.
        return getDelegate().getBorder(YogaStyleConverter.toYogaEdge(edge));
    }

    @Override
    public YogaDisplay getDisplay() {
        return YogaStyleConverter.toMscDisplay(getDelegate().getDisplay());
    }

    @Override
    public YogaOverflow getOverflow() {
        // Readable here, and settable through setOverflow below; both directions go through
        // YogaStyleConverter.
        return YogaStyleConverter.toMscOverflow(getDelegate().getOverflow());
    }

    @Override
    public YogaValue getPadding(YogaEdge edge) {
        return YogaStyleConverter.toMscValue(getDelegate().getPadding(YogaStyleConverter.toYogaEdge(edge)));
    }

    @Override
    public YogaValue getPosition(YogaEdge edge) {
        return YogaStyleConverter.toMscValue(getDelegate().getPosition(YogaStyleConverter.toYogaEdge(edge)));
    }

    @Override
    public YogaPositionType getPositionType() {
        // The position type is converted back to the msc enum; setPositionType below does the
        // reverse mapping.
        return YogaStyleConverter.toMscPositionType(getDelegate().getPositionType());
    }

    @Override
    public void setPositionType(YogaPositionType positionType) {
        getDelegate().setPositionType(YogaStyleConverter.toYogaPositionType(positionType));
    }

    @Override
    public void setOverflow(YogaOverflow overflow) {
        getDelegate().setOverflow(YogaStyleConverter.toYogaOverflow(overflow));
    }

    @Override
    public int getRNTag() {
        // Read from the proxy field, not from the delegate.
        return rnTag;
    }

    @Override
    public void setRNTag(int rnTag) {
        this.rnTag = rnTag;
    }

    /**
     * Returns the final field as it stands. addChildAt and removeChildAt depend on it to keep the
     * delegate tree aligned with mChildren.
     */
    public com.facebook.yoga.YogaNode getDelegate() {
        return delegate;
    }
}
