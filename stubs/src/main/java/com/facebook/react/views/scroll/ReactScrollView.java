package com.facebook.react.views.scroll;

import android.content.Context;
import android.widget.OverScroller;
import android.widget.ScrollView;

/**
 * Stand-in for React Native's vertical scroll view; keeps its scroller in mScroller as RN does.
 */
public class ReactScrollView extends ScrollView {

    private final OverScroller mScroller;

    public ReactScrollView(Context context) {
        super(context);
        mScroller = new OverScroller(context);
    }
}
