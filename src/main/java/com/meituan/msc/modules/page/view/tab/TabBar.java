package com.meituan.msc.modules.page.view.tab;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The tab bar at the bottom of tab pages.
 */
public class TabBar extends LinearLayout {
    public TabBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
