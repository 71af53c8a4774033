/*
 * Controls how a page is shown: visibility, title, scrolling, visible area, and refresh or reset.
 */
package com.meituan.msc.modules.page;

import android.graphics.Rect;

public interface PageDisplay {
    void setScrollable(boolean canScroll);

    void setTitle(String title);

    void setVisible(boolean visible);

    Rect getVisibleRect();

    boolean isVisible();

    void refresh();

    void reset();

    void scrollTo(int x, int y);
}
