package com.meituan.msc.mmpviews.scroll;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The outer view of a scroll-view component; its first child is the scrolling view.
 */
public class ScrollContainerView extends FrameLayout {
    public ScrollContainerView(Context context) {
        super(context);
    }
}
