/*
 * Adds sticky headers to a StaggeredGridLayoutManager by forwarding window, layout and scroll
 * events to a StickyHanderProxy it owns. Attach and detach pass the RecyclerView to the proxy and
 * clear it again; after each layout pass and each scroll that moves content, the proxy receives
 * the first visible position so it can update the sticky header. Since staggered layouts report
 * one first-visible position per span, this class reduces them to the first span's value.
 */
package com.meituan.msc.mmpviews.list.sticky;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 封装了流式布局的 StaggeredGridLayoutManager,内部代理了 headerProxy 处理 sticky 能力
 */
public class StickyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public final StickyHanderProxy headerProxy;

    /**
     * sticky 流式布局
     *
     * @param spanCount        行(列)数量
     * @param orientation      布局方向(纵向或横向)
     * @param headerDataSource sticky 数据提供
     */
    public StickyStaggeredGridLayoutManager(int spanCount, int orientation, StickyHeaderProvider headerDataSource) {
        super(spanCount, orientation);
        this.headerProxy = new StickyHanderProxy(orientation, headerDataSource);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        // Read before attaching, so the proxy receives the position as it stands when the window
        // attaches.
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        headerProxy.attach(view, firstVisibleItemPosition);
        super.onAttachedToWindow(view);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        headerProxy.detach();
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Layout finishes first so the first visible position reflects the new children.
        super.onLayoutChildren(recycler, state);
        int firstVisibleItemPosition = findFirstVisibleItemPosition();
        headerProxy.onLayoutChanged(firstVisibleItemPosition);
    }

    @Override
    public void removeAndRecycleAllViews(@NonNull RecyclerView.Recycler recycler) {
        super.removeAndRecycleAllViews(recycler);
        // Headers are cleared after recycling so sticky state is reset together with the removed
        // children.
        headerProxy.clearHeaders();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scroll = super.scrollVerticallyBy(dy, recycler, state);
        // A zero scroll result means nothing moved, so the header update is skipped.
        if ((Math.abs(scroll) > 0)) {
            headerProxy.onScrolled(findFirstVisibleItemPosition());
        }
        return scroll;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scroll = super.scrollHorizontallyBy(dx, recycler, state);
        if ((Math.abs(scroll) > 0)) {
            headerProxy.onScrolled(findFirstVisibleItemPosition());
        }
        return scroll;
    }

    /**
     * Returns the first span's entry; passing null lets the library allocate the per-span array.
     * This is not necessarily the smallest position across all spans.
     */
    public final int findFirstVisibleItemPosition() {
        // 取第一个 span 的首个可见位置
        int[] spanIndices = this.findFirstVisibleItemPositions(null);
        return spanIndices[0];
    }
}
