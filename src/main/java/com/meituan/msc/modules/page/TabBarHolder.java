/*
 * Holds a page's tab bar, reports whether it is shown and binds itself to a page container.
 */
package com.meituan.msc.modules.page;

import com.meituan.msc.modules.container.PageContainer;
import com.meituan.msc.modules.page.view.tab.TabBar;

public interface TabBarHolder {
    TabBar getTabBar();

    boolean isTabBarShown();

    void bindContainer(PageContainer pageContainer);
}
