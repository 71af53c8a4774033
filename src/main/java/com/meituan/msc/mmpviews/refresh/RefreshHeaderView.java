package com.meituan.msc.mmpviews.refresh;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The pull-to-refresh header above a list's content.
 */
public class RefreshHeaderView extends FrameLayout {
    public RefreshHeaderView(Context context) {
        super(context);
    }
}
