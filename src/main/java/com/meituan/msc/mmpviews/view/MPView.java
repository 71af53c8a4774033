package com.meituan.msc.mmpviews.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The base view of native-rendered components; it draws itself.
 */
public class MPView extends FrameLayout {
    public MPView(Context context) {
        super(context);
        setWillNotDraw(false);
    }
}
