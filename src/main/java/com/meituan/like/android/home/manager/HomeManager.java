package com.meituan.like.android.home.manager;

import android.text.TextUtils;

import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.horn.WowCommonHornConfigManager;
import com.meituan.like.android.common.user.UserViolationManager;

/**
 * 首页数据管理：refreshes the remote config and the user's state when Home comes back to the front, and reports
 * the tab strategy of the A/B test once per change.
 */
public class HomeManager {

    public String abTestStrategy;

    public static class InstanceHolder {
        public static final HomeManager INSTANCE = new HomeManager();
    }

    public static HomeManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private HomeManager() {
    }

    public void refreshConfig() {
        WowAndroidHornConfigManager.getInstance().getHornConfig();
        WowCommonHornConfigManager.getInstance().getHornConfig();
    }

    /**
     * Refreshes the ban state; logged out, this only clears it.
     */
    public void refreshData() {
        UserViolationManager.getInstance().refreshUserState();
    }

    /**
     * An empty or unchanged strategy is not reported again.
     */
    public void updateAbTestStrategy(String strategy) {
        if (TextUtils.isEmpty(strategy) || strategy.equals(abTestStrategy)) {
            return;
        }
        abTestStrategy = strategy;
        AbTestReporter.getInstance().reportAbTestStrategy(strategy);
    }
}
