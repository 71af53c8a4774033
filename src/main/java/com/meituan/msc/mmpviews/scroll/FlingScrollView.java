package com.meituan.msc.mmpviews.scroll;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.msc.mmpviews.scroll.nested.NestedScrollView;

/**
 * The scrolling view inside a ScrollContainerView. A fling listener sees each fling first and may
 * take it, as on a RecyclerView.
 */
public class FlingScrollView extends NestedScrollView {
    public RecyclerView.OnFlingListener onFlingListener;

    public FlingScrollView(Context context) {
        super(context);
    }

    public void setOnFlingListener(RecyclerView.OnFlingListener onFlingListener) {
        this.onFlingListener = onFlingListener;
    }

    public void flingVertically(int velocityY) {
        fling(velocityY);
    }

    @Override
    public void fling(int velocityY) {
        if (onFlingListener != null && onFlingListener.onFling(0, velocityY)) {
            return;
        }
        super.fling(velocityY);
    }
}
