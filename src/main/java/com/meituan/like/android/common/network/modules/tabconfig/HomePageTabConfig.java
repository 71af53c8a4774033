/*
 * Supplies the home screen's tab layout. getHomeTabConfig always returns one shared static
 * default, built from strategy "2" and three tabs for discover, session list and user center, with
 * discover selected first. TabConfig is immutable, but setTabConfigs can swap the outer tab list,
 * and because the default is shared, such a swap affects every caller of getHomeTabConfig.
 */
package com.meituan.like.android.common.network.modules.tabconfig;

import java.util.Arrays;
import java.util.List;

public class HomePageTabConfig {
    private static final String DEFAULT_AB_TEST_STRATEGY = "2";

    public static final String TAB_PAGE_DISCOVER = "discover";
    public static final String TAB_PAGE_SESSION_LIST = "session_list";
    public static final String TAB_PAGE_USER_CENTER = "user_center";

    /**
     * Arrays.asList yields a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    private static final List<TabConfig> DEFAULT_TABS = Arrays.asList(
            new TabConfig("推荐", TAB_PAGE_DISCOVER, true),
            new TabConfig("聊天", TAB_PAGE_SESSION_LIST, false),
            new TabConfig("我的", TAB_PAGE_USER_CENTER, false)
    );


    /**
     * Must stay below DEFAULT_TABS: static fields initialize in textual order, so placing it above
     * would pass a null tab list.
     */
    private static final HomePageTabConfig DEFAULT_CONFIG = new HomePageTabConfig(DEFAULT_AB_TEST_STRATEGY, DEFAULT_TABS);

    public static HomePageTabConfig getHomeTabConfig() {
        return DEFAULT_CONFIG;
    }

    private final String abTestStrategy;

    private List<TabConfig> tabConfigs;

    public HomePageTabConfig(String abTestStrategy, List<TabConfig> tabConfigs) {
        this.abTestStrategy = abTestStrategy;
        this.tabConfigs = tabConfigs;
    }

    public String getAbTestStrategy() {
        return abTestStrategy;
    }

    public List<TabConfig> getTabConfigs() {
        return tabConfigs;
    }

    public void setTabConfigs(List<TabConfig> tabConfigs) {
        this.tabConfigs = tabConfigs;
    }

    public static class TabConfig {
        private final String tabName;
        private final String tabPage;
        private final boolean defaultSelected;

        public TabConfig(String tabName, String tabPage, boolean defaultSelected) {
            this.tabName = tabName;
            this.tabPage = tabPage;
            this.defaultSelected = defaultSelected;
        }

        public String getTabName() {
            return tabName;
        }

        public String getTabPage() {
            return tabPage;
        }

        public boolean isDefaultSelected() {
            return defaultSelected;
        }
    }
}
