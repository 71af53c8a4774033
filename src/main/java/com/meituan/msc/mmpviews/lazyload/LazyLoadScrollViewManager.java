/*
 * Maps the "MSCLazyLoadScrollView" element to a LazyLoadScrollView wrapped in a
 * RefreshableContainer, and turns each prop into a setter call on the inner view or the container.
 * The scroll axis is fixed at creation from the initial "scrollY" prop. Other props arrive as
 * Dynamic values parsed by NumberParser. "refresherTriggered" is buffered in manager fields and
 * applied in onAfterUpdateTransaction, together with the container's pending changes and its
 * nested-scrolling setting. Layout uses MPLazyLoadShadowNode, named by both getShadowNodeClass and
 * createShadowNodeInstance.
 */
package com.meituan.msc.mmpviews.lazyload;

import androidx.annotation.NonNull;

import com.meituan.msc.jse.bridge.Dynamic;
import com.meituan.msc.jse.bridge.ReadableType;
import com.meituan.msc.mmpviews.list.RefreshableContainer;
import com.meituan.msc.mmpviews.shell.MPLayoutShadowNode;
import com.meituan.msc.mmpviews.shell.MPShellDelegateViewGroupManager;
import com.meituan.msc.mmpviews.util.NumberParser;
import com.meituan.msc.uimanager.StylesDiffMap;
import com.meituan.msc.uimanager.annotations.ReactProp;
import com.meituan.msc.uimanager.PixelUtil;
import com.meituan.msc.uimanager.UiManagerContext;

public class LazyLoadScrollViewManager
        extends MPShellDelegateViewGroupManager<RefreshableContainer<LazyLoadScrollView>> {

    // "refresherTriggered" is held here and applied once the update transaction ends.
    public boolean refresherTriggerPending;
    /**
     * Last parsed value; it is read only while refresherTriggerPending is true.
     */
    public boolean refresherTriggeredValue;

    @NonNull
    @Override
    public String getName() {
        return "MSCLazyLoadScrollView";
    }

    @Override
    public Class<? extends MPLayoutShadowNode> getShadowNodeClass() {
        return MPLazyLoadShadowNode.class;
    }

    @NonNull
    @Override
    public RefreshableContainer<LazyLoadScrollView> createViewPlaceholder(@NonNull UiManagerContext reactContext) {
        return null;
    }

    @Override
    public RefreshableContainer<LazyLoadScrollView> createViewWithProps(int tag, @NonNull UiManagerContext reactContext, StylesDiffMap props) {
        // scrollY is read from the creation props because the view constructor takes it; an absent
        // prop, a null parse result or false all pass false.
        Boolean scrollYValue = null;
        if (props != null && props.hasKey("scrollY")) {
            scrollYValue = NumberParser.parseBoolean(props.getDynamic("scrollY"));
        }
        LazyLoadScrollView lazyLoadScrollView = new LazyLoadScrollView(
                tag,
                reactContext,
                scrollYValue != null && scrollYValue);
        return new RefreshableContainer<>(reactContext, lazyLoadScrollView);
    }

    @Override
    public void onAfterUpdateTransaction(@NonNull RefreshableContainer<LazyLoadScrollView> controller) {
        super.onAfterUpdateTransaction(controller);
        // The flag is cleared after every transaction whether or not it was set. The fields belong
        // to the manager rather than to a view, so this stops one view's pending value from being
        // applied in a later transaction of another view.
        if (refresherTriggerPending) {
            controller.setRefresherTriggered(refresherTriggeredValue);
        }
        refresherTriggerPending = false;
        controller.applyPendingChanges();
        // Nested scrolling on the inner view changes only when the container reports it should,
        // and is enabled exactly when the container does not block it.
        if (controller.shouldUpdateNestedScrolling()) {
            controller.getInnerView().setNestedScrollingEnabled(!controller.blocksNestedScrolling());
        }
    }

    @Override
    public int getRefresherCount(RefreshableContainer<LazyLoadScrollView> controller) {
        return controller.getRefresherView() == null ? 0 : 1;
    }

    @ReactProp(name = "scrollEnabled", defaultBoolean = true)
    @Deprecated
    public void setScrollEnabled(RefreshableContainer<LazyLoadScrollView> controller, boolean b) {
        controller.getInnerView().setScrollEnabled(b);
    }

    @ReactProp(name = "lowerThreshold")
    public void setLowerThreshold(RefreshableContainer<LazyLoadScrollView> controller, Dynamic threshold) {
        // The parsed dimension is truncated to int, so 12.9 becomes 12.
        controller.getInnerView().setLowerThreshold((int) NumberParser.parseDimension(threshold));
    }

    @ReactProp(name = "refresherDefaultStyle")
    public void setRefresherDefaultStyle(RefreshableContainer<LazyLoadScrollView> controller,
            String style) {
        controller.setRefresherDefaultStyle(style);
    }

    @ReactProp(name = "refresherThreshold")
    public void refresherThreshold(RefreshableContainer<LazyLoadScrollView> controller, Dynamic pushOffset) {
        // Unlike lowerThreshold, the value is parsed as a plain number and then converted to
        // pixels by PixelUtil.
        controller.setRefresherThreshold(
                PixelUtil.toPixel(NumberParser.parseDouble(pushOffset)));
    }

    @ReactProp(name = "refresherEnabled")
    public void setRefresherEnabled(RefreshableContainer<LazyLoadScrollView> controller,
            Dynamic enabled) {
        controller.setRefresherEnable(NumberParser.parseBoolean(enabled));
    }

    @ReactProp(name = "refresherBackground")
    public void setRefresherBackground(RefreshableContainer<LazyLoadScrollView> controller,
            Dynamic refresherBackground) {
        // Null and non-string values leave the current background unchanged.
        if (refresherBackground == null) {
            return;
        }
        if (refresherBackground.getType() == ReadableType.String) {
            controller.setRefresherBackground(refresherBackground.asString());
        }
    }

    @ReactProp(name = "refresherTriggered")
    public void setRefresherTriggered(RefreshableContainer<LazyLoadScrollView> controller,
            Dynamic refresherTriggered) {
        // A null value leaves both fields as they are, so it neither sets nor cancels a pending
        // trigger.
        if (refresherTriggered != null) {
            refresherTriggeredValue = NumberParser.parseBoolean(refresherTriggered);
            refresherTriggerPending = true;
        }
    }

    @ReactProp(name = "scrollLeft")
    public void setScrollLeft(RefreshableContainer<LazyLoadScrollView> controller, Dynamic dynamic) {
        // The parsed dimension is passed as a double without rounding, unlike the threshold props.
        double x = NumberParser.parseDimension(dynamic);
        controller.getInnerView().setScrollLeft(x);
    }

    @ReactProp(name = "scrollTop")
    public void setScrollTop(RefreshableContainer<LazyLoadScrollView> controller, Dynamic dynamic) {
        double x = NumberParser.parseDimension(dynamic);
        controller.getInnerView().setScrollTop(x);
    }

    @ReactProp(name = "scrollWithAnimation")
    public void setScrollWithAnimation(RefreshableContainer<LazyLoadScrollView> controller,
            Dynamic scrollWithAnimation) {
        boolean animated = NumberParser.parseBoolean(scrollWithAnimation);
        controller.getInnerView().setScrollWithAnimation(animated);
    }

    @ReactProp(name = "triggerLoadMoreThreshold")
    public void setTriggerLoadMoreThreshold(RefreshableContainer<LazyLoadScrollView> controller,
            Dynamic triggerLoadMoreThreshold) {
        // Passed as a plain double with no dimension parsing or pixel conversion, as is
        // preloadContentSizeRatio.
        double x = NumberParser.parseDouble(triggerLoadMoreThreshold);
        controller.getInnerView().setTriggerLoadMoreThreshold(x);
    }

    @ReactProp(name = "upperThreshold")
    public void setUpperThreshold(RefreshableContainer<LazyLoadScrollView> controller, Dynamic dynamic) {
        // Truncated to int, like lowerThreshold.
        controller.getInnerView().setUpperThreshold((int) NumberParser.parseDimension(dynamic));
    }

    @ReactProp(name = "preloadContentSizeRatio")
    public void setPreloadContentSizeRatio(RefreshableContainer<LazyLoadScrollView> controller,
            Dynamic preloadContentSizeRatio) {
        double x = NumberParser.parseDouble(preloadContentSizeRatio);
        controller.getInnerView().setPreloadContentSizeRatio(x);
    }

    @Override
    public MPLayoutShadowNode createShadowNodeInstance() {
        return new MPLazyLoadShadowNode();
    }
}
