package com.meituan.msc.modules.page;

/**
 * What a page's owner and the page APIs may do to a page.
 */
public interface PageLifecycle {
    void onShow();

    void onHide();

    void onDestroy();

    void disableScrollBounce(boolean disable);

    void setBackgroundTextStyle(boolean dark);

    void setBackgroundColor(int color);

    void startPullDownRefresh();

    void stopPullDownRefresh();
}
