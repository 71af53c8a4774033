package com.meituan.msc.mmpviews.lazyload;

import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.mmpviews.list.msclist.data.ListVisibilityData;
import com.meituan.msc.mmpviews.shell.MPLayoutShadowNode;
import com.meituan.msc.uimanager.UIViewOperationQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The items of one lazy-load list: which item (view tag, with its laid-out size) is at each
 * position, and the view operations that build each item's view when the list first shows it.
 */
public class LazyLoadController {
    public static class LazyLoadItemInfo {
        public final int tag;
        public int width;
        public int height;

        public LazyLoadItemInfo(int tag, int width, int height) {
            this.tag = tag;
            this.width = width;
            this.height = height;
        }
    }

    public final ReactContext reactContext;
    public final int controllerTag;
    public final boolean renderOptimized;
    /**
     * Whether a scroll to an item is corrected by the first visible item's offset.
     */
    public boolean adjustOffsetEnabled = true;
    public LazyLoadAdapter<?> view;
    public final List<LazyLoadItemInfo> items = new ArrayList<>();
    public final Map<Integer, List<UIViewOperationQueue.UIOperation>> uiOperations = new HashMap<>();
    public double triggerLoadMoreThreshold;
    public double preloadContentSizeRatio;
    public int lowerThreshold;
    public int scrollTop;
    public ListVisibilityData visibleRange;

    public LazyLoadController(ReactContext reactContext, int controllerTag, boolean renderOptimized) {
        this.reactContext = reactContext;
        this.controllerTag = controllerTag;
        this.renderOptimized = renderOptimized;
    }

    public void attachView(LazyLoadAdapter<?> view) {
        this.view = view;
    }

    /**
     * Keeps the operations that build the view of item tag until the list shows it.
     */
    public void enqueueUiOperation(int tag, UIViewOperationQueue.UIOperation operation) {
        List<UIViewOperationQueue.UIOperation> operations = uiOperations.get(tag);
        if (operations == null) {
            operations = new ArrayList<>();
            uiOperations.put(tag, operations);
        }
        operations.add(operation);
    }

    public List<UIViewOperationQueue.UIOperation> getUiOperations(int tag) {
        return uiOperations.get(tag);
    }

    /**
     * Puts item itemTag at position (its size from its shadow node's layout): a new item is
     * inserted there, the same item is updated in place.
     */
    public void bindItem(int controllerTag, int position, int itemTag) {
        LazyLoadItemInfo info = new LazyLoadItemInfo(itemTag, 0, 0);
        Object node = reactContext.getUIImplementation().resolveShadowNode(itemTag);
        if (node instanceof MPLayoutShadowNode) {
            info.width = Math.round(((MPLayoutShadowNode) node).getYogaNode().getLayoutWidth());
            info.height = Math.round(((MPLayoutShadowNode) node).getYogaNode().getLayoutHeight());
        }
        position = Math.max(0, Math.min(position, items.size()));
        List<Integer> none = Collections.emptyList();
        if (position < items.size() && items.get(position).tag == itemTag) {
            items.set(position, info);
            notifyView(none, none, Collections.singletonList(position));
        } else {
            items.add(position, info);
            notifyView(none, Collections.singletonList(position), none);
        }
    }

    public void unbindItem(int itemTag) {
        int position = positionOf(itemTag);
        if (position < 0) {
            return;
        }
        items.remove(position);
        uiOperations.remove(itemTag);
        List<Integer> none = Collections.emptyList();
        notifyView(Collections.singletonList(position), none, none);
    }

    public boolean tryRemoveItem(int itemTag) {
        if (positionOf(itemTag) < 0) {
            return false;
        }
        unbindItem(itemTag);
        return true;
    }

    public void refresh(boolean disappearEnabled) {
        List<Integer> all = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            all.add(i);
        }
        List<Integer> none = Collections.emptyList();
        notifyView(none, none, all);
    }

    public void destroy() {
        items.clear();
        uiOperations.clear();
        view = null;
    }

    public LazyLoadItemInfo getItemInfo(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getItemCount() {
        return items.size();
    }

    /**
     * Each item has its own view, so its tag is its view type.
     */
    public int getItemViewType(int position) {
        LazyLoadItemInfo info = getItemInfo(position);
        return info == null ? 0 : info.tag;
    }

    public boolean isContinuous(List<Integer> positions) {
        List<Integer> sorted = new ArrayList<>(positions);
        Collections.sort(sorted);
        for (int i = 1; i < sorted.size(); i++) {
            if (sorted.get(i) != sorted.get(i - 1) + 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * The scroll, from where the list is now, that puts deltaY px of item targetPosition above
     * the top.
     */
    public int computeScrollOffset(ListVisibilityData visibilityData, int targetPosition, int deltaY) {
        int top = 0;
        for (int i = 0; i < targetPosition && i < items.size(); i++) {
            top += items.get(i).height;
        }
        return top + deltaY - computeScrollY(visibilityData);
    }

    /**
     * The list's scroll position: the heights of the items above the first visible one, plus
     * how far that one is scrolled out.
     */
    public int computeScrollY(ListVisibilityData visibilityData) {
        int y = 0;
        for (int i = 0; i < visibilityData.firstVisiblePosition && i < items.size(); i++) {
            y += items.get(i).height;
        }
        return y - visibilityData.firstItemOffset;
    }

    public boolean isReachLowerThreshold(int lowerThreshold, int scrollY, int height) {
        int contentHeight = 0;
        for (LazyLoadItemInfo item : items) {
            contentHeight += item.height;
        }
        return contentHeight - scrollY - height <= lowerThreshold;
    }

    public void onVisibleRangeChanged(ListVisibilityData visibilityData) {
        visibleRange = visibilityData;
    }

    public void setTriggerLoadMoreThreshold(double triggerLoadMoreThreshold) {
        this.triggerLoadMoreThreshold = triggerLoadMoreThreshold;
    }

    public void setPreloadContentSizeRatio(double preloadContentSizeRatio) {
        this.preloadContentSizeRatio = preloadContentSizeRatio;
    }

    public void setLowerThreshold(int lowerThreshold) {
        this.lowerThreshold = lowerThreshold;
    }

    /**
     * Scrolls the list to y px: to the item that holds y, and into it by the rest.
     */
    public void setScrollTop(int scrollTop) {
        this.scrollTop = scrollTop;
        if (view == null || items.isEmpty()) {
            return;
        }
        int position = 0;
        int top = 0;
        while (position < items.size() - 1 && top + items.get(position).height <= scrollTop) {
            top += items.get(position).height;
            position++;
        }
        view.onItemRangeVisible(position, scrollTop - top);
    }

    private int positionOf(int itemTag) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).tag == itemTag) {
                return i;
            }
        }
        return -1;
    }

    private void notifyView(List<Integer> remove, List<Integer> add, List<Integer> update) {
        if (view != null) {
            view.onItemsVisibilityChanged(new ArrayList<>(remove), new ArrayList<>(add), new ArrayList<>(update));
        }
    }
}
