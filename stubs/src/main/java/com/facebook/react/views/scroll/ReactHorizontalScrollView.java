package com.facebook.react.views.scroll;

import android.content.Context;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

/**
 * Stand-in for React Native's horizontal scroll view; keeps its scroller in mScroller as RN does.
 */
public class ReactHorizontalScrollView extends HorizontalScrollView {

    private final OverScroller mScroller;

    public ReactHorizontalScrollView(Context context) {
        super(context);
        mScroller = new OverScroller(context);
    }
}
