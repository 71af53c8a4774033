package com.meituan.msc.modules.page;

import android.graphics.Rect;

/**
 * Display controls for a page, reached through Page.getPageDisplay.
 */
public interface PageDisplay {
    void setScrollable(boolean z);

    void setTitle(String str);

    void setVisible(boolean z);

    Rect getVisibleRect();

    boolean isVisible();

    void refresh();

    void reset();

    void scrollTo(int i2, int i3);
}
