/*
 * Wraps a RecyclerView for the pull-to-refresh base and keeps a second, in-list copy of the header
 * and footer loading views. f builds the list and both in-list views, and k and l report whether
 * the list rests at its top or bottom edge. While a refresh runs with items present,
 * setRefreshingInternal hides the base's header or footer layout and shows the matching in-list
 * view, and u reverses this. The styling setters and label overrides apply each change to both the
 * base layout and the in-list view so the two look the same.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.handmark.pulltorefresh.library.internal.LoadingView;
import com.handmark.pulltorefresh.library.view.RecyclerViewCompat;

/**
 * 带有刷新提示的RecyclerView
 */
public class PullToRefreshRecyclerViewV2 extends PullToRefreshBase<RecyclerViewCompat> {

    /**
     * Built in f and read by k, l and both refresh methods; the edge checks and refresh handling
     * assume f has already run.
     */
    public RecyclerViewCompat recyclerView;
    public LoadingView headerLoadingView;
    public LoadingView footerLoadingView;
    /**
     * Holds footerLoadingView, which f creates hidden.
     */
    public FrameLayout footerContainer;

    public PullToRefreshRecyclerViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    @Override
    public RecyclerViewCompat f(Context context, AttributeSet attrs) {
        recyclerView = createRecyclerView(context, attrs);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // One TypedArray feeds both e calls, so it is recycled only after the footer view has been
        // built.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        FrameLayout frameLayout = new FrameLayout(context);
        headerLoadingView = e(context, Mode.PULL_DOWN_TO_REFRESH, typedArray);
        frameLayout.addView(headerLoadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLoadingView.setVisibility(View.GONE);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.t("PullToRefreshRecyclerViewV2-loading-view", frameLayout);
        footerContainer = new FrameLayout(context);
        footerLoadingView = e(context, Mode.PULL_UP_TO_REFRESH, typedArray);
        footerContainer.addView(footerLoadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerLoadingView.setVisibility(View.GONE);
        typedArray.recycle();
        recyclerView.setId(android.R.id.list);
        return recyclerView;
    }

    @Override
    public boolean k() {
        int firstItemPosition;
        if (recyclerView.getChildCount() > 0) {
            firstItemPosition = recyclerView.getChildPosition(recyclerView.getChildAt(0));
        } else {
            return true;
        }
        if (firstItemPosition == 0) {
            return recyclerView.getChildAt(0).getTop() == 0;
        }
        return false;
    }

    @Override
    public boolean l() {
        int lastVisiblePosition = recyclerView.getChildCount() - 1;
        if (lastVisiblePosition < 0) {
            return true;
        }
        int position = recyclerView.getChildPosition(recyclerView.getChildAt(lastVisiblePosition));
        if (position >= recyclerView.getAdapter().getItemCount() - 1) {
            return recyclerView.getChildAt(recyclerView.getChildCount() - 1).getBottom() <= recyclerView.getBottom();
        }
        return false;
    }

    /**
     * Applies to both the base header and the in-list header, then calls t(), as the other
     * drawable setters do.
     */
    public void setFrameImageBackground(Drawable drawable) {
        getHeaderLayout().setFrameImageBackground(drawable);
        headerLoadingView.setFrameImageBackground(drawable);
        t();
    }

    public void setFrameImageVisibility(int i) {
        getHeaderLayout().setFrameImageVisibility(i);
        headerLoadingView.setFrameImageVisibility(i);
    }

    public void setHeaderTextVisibility(int i) {
        getHeaderLayout().setHeaderTextVisibility(i);
        headerLoadingView.setHeaderTextVisibility(i);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        getHeaderLayout().setLoadingDrawable(drawable);
        headerLoadingView.setLoadingDrawable(drawable);
        t();
    }

    public void setLoadingVisibility(int i) {
        getHeaderLayout().setLoadingVisibility(i);
        headerLoadingView.setLoadingVisibility(i);
    }

    public void setPullImageDrawable(Drawable drawable) {
        getHeaderLayout().setPullImageDrawable(drawable);
        headerLoadingView.setPullImageDrawable(drawable);
        t();
    }

    public void setPullImageVisibility(int i) {
        getHeaderLayout().setPullImageVisibility(i);
        headerLoadingView.setPullImageVisibility(i);
    }

    @Override
    public void setRefreshingInternal(boolean isSmoothScroll) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!getShowViewWhileRefreshing()
                || adapter == null || adapter.getItemCount() == 0) {
            super.setRefreshingInternal(isSmoothScroll);
            return;
        }
        // The base always gets false here; any smooth movement comes from the setHeaderScroll and
        // smoothScrollToPosition calls below.
        super.setRefreshingInternal(false);
        final LoadingView loadingView;
        final int scrollToY;
        final int scrollToItem;
        final FrameLayout originalLoadingLayout;
        switch (getCurrentMode()) {
            case PULL_UP_TO_REFRESH:
                originalLoadingLayout = getFooterLayout();
                loadingView = footerLoadingView;
                scrollToItem = adapter.getItemCount() - 1;
                scrollToY = getScrollY() - getHeaderHeight();
                break;
            case PULL_DOWN_TO_REFRESH:
            default:
                originalLoadingLayout = getHeaderLayout();
                loadingView = headerLoadingView;
                scrollToItem = 0;
                scrollToY = getScrollY() + getHeaderHeight();
                break;
        }
        // Set our Original Loading View to hide, and Update View to be Visible
        if (isSmoothScroll) {
            setHeaderScroll(scrollToY);
        }
        // INVISIBLE rather than GONE, so the original layout keeps its space while the in-list
        // view is shown.
        originalLoadingLayout.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.c();
        if (isSmoothScroll) {
            // Scrolls to item 0 or to the last item, matching the mode, and only on the smooth
            // path.
            recyclerView.smoothScrollToPosition(scrollToItem);
            A(0);
        }
    }

    public void setTextColor(int i) {
        getHeaderLayout().setTextColor(i);
        headerLoadingView.setTextColor(i);
    }

    @Override
    public void u() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!getShowViewWhileRefreshing()
                || adapter == null || adapter.getItemCount() == 0) {
            resetInListLoadingView(headerLoadingView, getHeaderLayout());
            resetInListLoadingView(footerLoadingView, getFooterLayout());
            super.u();
            return;
        }
        final LoadingView loadingView;
        final int smoothScrollToY;
        final int scrollToItem;
        final int heightToScroll = getHeaderHeight();
        final FrameLayout originalLoadingLayout;
        boolean scrollToHeader = true;
        switch (getCurrentMode()) {
            case PULL_UP_TO_REFRESH:
                originalLoadingLayout = getFooterLayout();
                loadingView = footerLoadingView;
                smoothScrollToY = heightToScroll;
                scrollToItem = adapter.getItemCount() - 1;
                // Only jumps back when the end that holds the loading view is still on screen. If
                // the user has scrolled away, the list is left where it is.
                scrollToHeader = recyclerView.getLastVisiblePosition() == scrollToItem;
                break;
            case PULL_DOWN_TO_REFRESH:
            default:
                originalLoadingLayout = getHeaderLayout();
                loadingView = headerLoadingView;
                smoothScrollToY = -heightToScroll;
                scrollToItem = 0;
                scrollToHeader = recyclerView.getFirstVisiblePosition() == scrollToItem;
                break;
        }
        originalLoadingLayout.setVisibility(View.VISIBLE);
        // Skipped when getState() returns 3; the original layout is made visible either way.
        if (scrollToHeader && getState() != 3) {
            recyclerView.smoothScrollToPosition(scrollToItem);
            setHeaderScroll(smoothScrollToY);
        }
        loadingView.setVisibility(View.GONE);
        loadingView.e();
        super.u();
    }

    @Override
    public void w(String pullLabel, Mode mode) {
        super.w(pullLabel, mode);
        if (headerLoadingView != null && mode.d()) {
            headerLoadingView.setPullLabel(pullLabel);
        }
        if (footerLoadingView != null && mode.e()) {
            footerLoadingView.setPullLabel(pullLabel);
        }
    }

    @Override
    public void y(String refreshingLabel, Mode mode) {
        super.y(refreshingLabel, mode);
        if (headerLoadingView != null && mode.d()) {
            headerLoadingView.setRefreshingLabel(refreshingLabel);
        }
        if (footerLoadingView != null && mode.e()) {
            footerLoadingView.setRefreshingLabel(refreshingLabel);
        }
    }

    @Override
    public void z(String releaseLabel, Mode mode) {
        super.z(releaseLabel, mode);
        if (headerLoadingView != null && mode.d()) {
            headerLoadingView.setReleaseLabel(releaseLabel);
        }
        if (footerLoadingView != null && mode.e()) {
            footerLoadingView.setReleaseLabel(releaseLabel);
        }
    }

    /**
     * Public and non-final, so a subclass can supply its own RecyclerViewCompat; f configures
     * whatever this returns.
     */
    public RecyclerViewCompat createRecyclerView(Context context, AttributeSet attrs) {
        return new RecyclerViewCompat(context, attrs);
    }

    public void setHeaderBackground(Drawable drawable) {
        // Changes only the in-list header, unlike the other setters, which also update the base
        // header layout.
        headerLoadingView.setBackgroundDrawable(drawable);
    }

    /**
     * Acts only when the view is VISIBLE, so calling it for both header and footer restores only
     * the one that was shown.
     */
    private void resetInListLoadingView(LoadingView loadingView, FrameLayout originalLoadingLayout) {
        if (loadingView.getVisibility() == View.VISIBLE) {
            originalLoadingLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            loadingView.e();
        }
    }
}
