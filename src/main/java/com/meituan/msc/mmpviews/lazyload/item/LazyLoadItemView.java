package com.meituan.msc.mmpviews.lazyload.item;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The container of one item of a lazy-load list; its first child is the item's content.
 */
public class LazyLoadItemView extends FrameLayout {
    public LazyLoadItemView(Context context) {
        super(context);
    }
}
