/*
 * Extends the androidx NestedScrollView so that scroll-change listeners receive this subclass
 * instead of the androidx type.
 */
package com.meituan.msc.mmpviews.scroll.nested;

import android.content.Context;

/**
 * The vertical scroll view of the native renderer, with scroll changes reported as this view.
 */
public class NestedScrollView extends androidx.core.widget.NestedScrollView {
    public interface OnScrollChangeListener {
        void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    public NestedScrollView(Context context) {
        super(context);
    }

    public void setOnScrollChangeListener(final OnScrollChangeListener listener) {
        // A null listener clears the listener on the androidx view; any other listener is wrapped
        // in an adapter.
        super.setOnScrollChangeListener(listener == null ? null : new androidx.core.widget.NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(androidx.core.widget.NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Passes NestedScrollView.this, the same object as v, so the listener receives
                // this subclass type.
                listener.onScrollChange(NestedScrollView.this, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });
    }
}
