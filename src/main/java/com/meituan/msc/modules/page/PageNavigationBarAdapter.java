/*
 * Adapts a PageViewWrapper to the PageDisplay interface by forwarding each call straight to the
 * wrapped view. Callers can then scroll, show, hide, retitle, reset and refresh the page through
 * PageDisplay alone.
 */
package com.meituan.msc.modules.page;

import android.graphics.Rect;

import com.meituan.msc.modules.page.view.PageViewWrapper;

public class PageNavigationBarAdapter implements PageDisplay {

    public PageViewWrapper pageView;

    public PageNavigationBarAdapter(PageViewWrapper pageView) {
        this.pageView = pageView;
    }

    @Override
    public void scrollTo(int x, int y) {
        pageView.scrollTo(x, y);
    }

    @Override
    public void setScrollable(boolean canScroll) {
        pageView.setScrollable(canScroll);
    }

    @Override
    public Rect getVisibleRect() {
        // The rectangle reported as visible is the wrapper's menu rectangle, not the full page
        // bounds.
        return pageView.getMenuRect();
    }

    @Override
    public void reset() {
        pageView.reset();
    }

    @Override
    public void setVisible(boolean visible) {
        pageView.setVisible(visible);
    }

    @Override
    public void setTitle(String title) {
        // A PageDisplay title is applied as the page's navigation bar title.
        pageView.setNavigationBarTitle(title);
    }

    @Override
    public boolean isVisible() {
        return pageView.isVisible();
    }

    @Override
    public void refresh() {
        pageView.refresh();
    }
}
