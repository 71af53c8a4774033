/*
 * Custom ViewGroup that stacks a header above the content and shifts both by one shared offset
 * while the user drags. onInterceptTouchEvent takes over a vertical move once it passes touch slop
 * in a direction the content can no longer scroll. onTouchEvent then turns the finger distance
 * into offset at half rate, and on release chooses refresh, load more or snapping back. refreshing
 * and loading stay true until the caller calls finishRefresh or finishLoadMore, and while set they
 * block a new pull or load.
 */
package com.meituan.like.android.common.view.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.common.view.refreshlayout.api.RefreshLayout;
import com.meituan.like.android.common.view.refreshlayout.header.CommonHeaderView;
import com.meituan.like.android.common.view.refreshlayout.listener.OnLoadMoreListener;
import com.meituan.like.android.common.view.refreshlayout.listener.OnRefreshListener;

/**
 * 下拉刷新、上拉加载布局。子 View 中的 CommonHeaderView 作为头部放在内容上方，其余子 View 作为内容。
 * 内容不能再向上滚动时下拉超过头部高度触发刷新；内容到底时上拉（或开启自动加载时滚动到底）触发加载更多。
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    /**
     * The offset moves half as far as the finger: a 300 px pull gives an offset of 150.
     */
    private static final float DRAG_RATE = 0.5f;

    private final int touchSlop;
    private View headerView;
    private View contentView;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean enableAutoLoadMore = true;
    private boolean enableScrollContentWhenRefreshed = true;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private float downY;
    private boolean dragging;
    /**
     * Vertical shift in px shared by header and content; a positive value shows the header, a
     * negative value lifts the content during a load-more pull, and 0 is the rest position.
     */
    private int offset;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first CommonHeaderView child becomes the header and the first other child
            // becomes the content; any further children are still measured and laid out like
            // content, but the scroll checks ignore them.
            if (child instanceof CommonHeaderView && headerView == null) {
                headerView = child;
            } else if (contentView == null) {
                contentView = child;
            }
        }
        if (contentView instanceof RecyclerView) {
            ((RecyclerView) contentView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Auto load fires when a downward scroll (dy > 0) reaches the bottom;
                    // startLoadMore itself rejects the call while a load is running, when there is
                    // no more data, or when load more is disabled.
                    if (dy > 0 && enableAutoLoadMore && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView) {
                // The header gets the full width and an unconstrained height, so its own padding
                // and children decide how tall it is.
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
        // Without an exact height spec, the layout takes the content's measured height, or 0 when
        // there is no content.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = contentView != null ? contentView.getMeasuredHeight() : 0;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == headerView) {
                // The header's bottom edge sits at offset, so at offset 0 it is entirely above the
                // visible area, and at an offset equal to its height it is fully shown.
                child.layout(0, offset - child.getMeasuredHeight(), child.getMeasuredWidth(), offset);
            } else {
                child.layout(0, offset, child.getMeasuredWidth(), offset + child.getMeasuredHeight());
            }
        }
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        // Each offset change triggers a new layout pass instead of translating views, so onLayout
        // places every child at the new offset.
        requestLayout();
    }

    private int headerHeight() {
        return headerView != null ? headerView.getMeasuredHeight() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Claims the gesture only past touch slop and only when the content is at its top
                // (pull down) or bottom (pull up); smaller moves, or content that can still
                // scroll, stay with the child.
                if (dy > touchSlop && canPullDown()) {
                    dragging = true;
                } else if (dy < -touchSlop && canPullUp()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Once set, dragging stays true until the next DOWN or the UP that onTouchEvent handles.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > 0 && canPullDown()) {
                    // The offset is computed from the total distance since DOWN, not added up move
                    // by move: a dy of 200 px gives an offset of 100.
                    moveTo((int) (dy * DRAG_RATE));
                } else if (dy < 0 && canPullUp()) {
                    moveTo((int) (dy * DRAG_RATE));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Refresh needs a header with positive height and a pull at least as tall as that
                // header; a 48 px header needs an offset of 48, which is 96 px of finger travel.
                if (offset > 0 && offset >= headerHeight() && headerHeight() > 0) {
                    startRefresh();
                } else if (offset < 0 && -offset >= touchSlop) {
                    moveTo(0);
                    startLoadMore();
                } else if (!refreshing) {
                    moveTo(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean canPullDown() {
        // Pulling down is allowed when refresh is enabled, no refresh is running and the content
        // cannot scroll further up; with no content view, only the first two conditions apply.
        return enableRefresh && !refreshing && (contentView == null || !contentView.canScrollVertically(-1));
    }

    private boolean canPullUp() {
        // Pulling up needs a content view at its bottom, and load more must be enabled, not marked
        // finished and not already running.
        return enableLoadMore && !noMoreData && !loading && contentView != null && !contentView.canScrollVertically(1);
    }

    private void startRefresh() {
        refreshing = true;
        // Holds the offset at the header height, so the header stays visible for the whole
        // refresh.
        moveTo(headerHeight());
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        // Guards both triggers, the pull-up release and the auto-load scroll listener, so only one
        // load runs at a time.
        if (!enableLoadMore || noMoreData || loading) {
            return;
        }
        loading = true;
        if (onLoadMoreListener != null) {
            onLoadMoreListener.onLoadMore(this);
        }
    }

    public void setEnableRefresh(boolean enable) {
        this.enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        this.enableLoadMore = enable;
    }

    public void setEnableAutoLoadMore(boolean enable) {
        this.enableAutoLoadMore = enable;
    }

    /**
     * 刷新完成时内容是否随头部收起自动滚动；本布局收起头部时内容不滚动
     */
    public void setEnableScrollContentWhenRefreshed(boolean enable) {
        this.enableScrollContentWhenRefreshed = enable;
    }

    public void setNoMoreData(boolean noMoreData) {
        // While true, every load-more trigger is rejected until it is set back to false.
        this.noMoreData = noMoreData;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        // Clears the flag and snaps the offset back to 0, so a new pull can start.
        moveTo(0);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        // Only clears the flag; the offset was already reset to 0 on release.
        loading = false;
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }
}
