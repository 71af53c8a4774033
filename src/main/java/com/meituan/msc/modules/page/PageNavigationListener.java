package com.meituan.msc.modules.page;

public interface PageNavigationListener {
    /**
     * openType is "navigateTo", "redirectTo", "reLaunch", "switchTab" or "navigateBack".
     */
    void onNavigation(String openType, String pagePath);
}
