/*
 * Drives sticky headers for a RecyclerView by passing a StickyHeaderController the first visible
 * position, the visible children whose adapter positions are keys in the provider's header map,
 * and a StickyOffsetHelper. attach() must run first: it stores the RecyclerView, makes a new
 * offset helper and creates the controller only once, so the controller outlives detach and
 * reattach. Before the first attach, onLayoutChanged, onScrolled and clearHeaders do nothing
 * because the controller is still null.
 */
package com.meituan.msc.mmpviews.list.sticky;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 该类用于给RecycleView提供sticky功能的代理类
 */
public class StickyHanderProxy {
    public RecyclerView mRecyclerView;
    public StickyHeaderProvider mHeaderDataSource;
    @Nullable
    public StickyHeaderListener mHeaderListener;
    public StickyHeaderController mHeaderController;
    public StickyOffsetHelper mOffsetHelper;
    public final int mOrientation;
    public int mHeaderPosition = -1;

    public StickyHanderProxy(int orientation, StickyHeaderProvider headerDataSource) {
        this.mOrientation = orientation;
        this.mHeaderDataSource = headerDataSource;
    }

    /**
     * Maps each attached child to its adapter position through the layout manager and keeps those
     * whose position is a key in the provider's map; children at positions 4, 5 and 6 with headers
     * {0, 5} yield one item, for position 5. An empty list comes back when detached, without a
     * layout manager, or when the provider has no headers.
     */
    public final List<StickyHeaderController.StickyHeaderItem> findVisibleHeaders() {
        List<StickyHeaderController.StickyHeaderItem> headers = new ArrayList<StickyHeaderController.StickyHeaderItem>();
        if (mRecyclerView == null || mRecyclerView.getLayoutManager() == null) {
            return headers;
        }
        Map<Integer, StickyHeaderInfo> headerViews = mHeaderDataSource.getHeaders();
        if (headerViews == null || headerViews.size() <= 0) {
            return headers;
        }
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            int position = mRecyclerView.getLayoutManager().getPosition(child);
            if (!headerViews.containsKey(position)) {
                continue;
            }

            StickyHeaderController.StickyHeaderItem result = new StickyHeaderController.StickyHeaderItem();
            result.position = position;
            result.view = child;
            headers.add(result);
        }
        return headers;
    }

    /**
     * recycleView attach 后, 初始化内部的状态
     *
     * @param view recycleView
     */
    public void attach(RecyclerView view, int firstVisibleItemPosition) {
        this.mRecyclerView = view;
        this.mOffsetHelper = new StickyOffsetHelper(view);
        // Because the controller is reused on later attaches, the header position and listener are
        // handed over only on the first attach.
        if (this.mHeaderController == null) {
            this.mHeaderController = new StickyHeaderController(view, mHeaderDataSource);
            this.mHeaderController.setHeaderPosition(mHeaderPosition);
            this.mHeaderController.setHeaderListener(mHeaderListener);
        }

        this.mHeaderController.prepare();
        this.mHeaderController.setOrientation(mOrientation);

        int pos = firstVisibleItemPosition;
        // The first update is posted to the view, so it runs after attach returns, yet it uses the
        // position captured at attach time.
        if (mHeaderDataSource.getHeaders().size() > 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    mHeaderController.updateHeaders(pos, findVisibleHeaders(), mOffsetHelper);
                }
            });
        }
    }

    /**
     * recycleView detach 后, 清除内部的状态
     */
    public void detach() {
        // With the RecyclerView cleared, findVisibleHeaders returns an empty list until the next
        // attach, while the controller is kept.
        this.mRecyclerView = null;
        if (this.mHeaderController != null) {
            this.mHeaderController.detach();
        }
    }

    /**
     * 在布局后, 更新sticky 的 item
     *
     * @param firstVisibleItemPosition 第一个可见item 位置
     */
    public void onLayoutChanged(int firstVisibleItemPosition) {
        if (this.mHeaderController != null) {
            updateHeaders(firstVisibleItemPosition);
        }
    }

    public void clearHeaders() {
        if (this.mHeaderController != null) {
            this.mHeaderController.clearHeaders();
        }
    }

    /**
     * There is no null check here, so callers must ensure the controller exists, as
     * onLayoutChanged does; orientation is re-applied before each update.
     */
    public final void updateHeaders(int firstVisibleItemPosition) {
        this.mHeaderController.setOrientation(mOrientation);
        this.mHeaderController.updateHeaders(firstVisibleItemPosition, findVisibleHeaders(), mOffsetHelper);
    }

    /**
     * Unlike onLayoutChanged, this path does not re-apply orientation before updating.
     */
    public void onScrolled(int firstVisibleItemPosition) {
        if (this.mHeaderController != null) {
            this.mHeaderController.updateHeaders(firstVisibleItemPosition, findVisibleHeaders(), mOffsetHelper);
        }
    }

    /**
     * Callbacks handed to the controller through setHeaderListener, carrying a header view and its
     * adapter position.
     */
    public interface StickyHeaderListener {
        void headerAttached(View headerView, int adapterPos);

        void headerDetached(View headerView, int adapterPos);
    }
}
