/*
 * Adds sticky headers to a GridLayoutManager by forwarding window, layout and scroll events to a
 * StickyHanderProxy it owns. Attaching hands the RecyclerView to the proxy and detaching clears
 * it. After each layout pass, and after each scroll that actually moves content, the proxy
 * receives the first visible adapter position so it can recompute which header sticks. Recycling
 * all views also clears the proxy's headers.
 */
package com.meituan.msc.mmpviews.list.sticky;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * grid布局, 代理了 headerProvider 的回调实现了列表项的 sticky 能力, 支持横向及纵向的布局方向.
 */
public class StickyGridLayoutManager extends GridLayoutManager {
    public final StickyHanderProxy headerProxy;

    /**
     * sticky grid布局
     *
     * @param context          context
     * @param spanCount        列数
     * @param orientation      横向 或 纵向 布局
     * @param reverseLayout    布局方向反转
     * @param headerDataSource sticky 数据提供
     */
    public StickyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout, StickyHeaderProvider headerDataSource) {
        super(context, spanCount, orientation, reverseLayout);
        // The proxy uses the grid's orientation, so it tracks headers along the same scroll axis.
        this.headerProxy = new StickyHanderProxy(orientation, headerDataSource);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        // The proxy is attached before the superclass call, receiving the first visible position
        // as it stands at that moment.
        headerProxy.attach(view, findFirstVisibleItemPosition());
        super.onAttachedToWindow(view);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        headerProxy.detach();
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Layout runs first so findFirstVisibleItemPosition reads the freshly laid-out children.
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
        // A zero result means nothing moved, for example at the list's edge, so the header update
        // is skipped.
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
}
