/*
 * Reports two A/B experiment exposures once each per process, and also reports a caller-given
 * strategy on page view. Each one-shot report first checks whether the Horn config is valid. If it
 * is not, the report registers hornConfigCallback with the config manager and leaves its flag
 * false. A later config update then calls reportIfNeeded, which retries whichever reports are
 * still unsent. The boolean flags are the only guard against duplicate reports, and nothing here
 * resets them.
 */
package com.meituan.like.android.home.manager;

import com.meituan.like.android.common.api.Function0;
import com.meituan.like.android.common.horn.WowCommonHornConfigManager;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.OnOffUtils;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.sankuai.xm.imui.manager.SendPanelHornConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * AB测试数据上报工具类
 * 负责统一处理各个AB测试的数据上报
 */
public class AbTestReporter {

    /**
     * Set to true just before the event is sent, so later calls return early.
     */
    public boolean afflatusReported = false;
    public boolean unLoginChatReported = false;

    /**
     * One bound method reference, reused so that every registration passes the same object;
     * whether repeated registrations are deduplicated depends on the config manager.
     */
    public final Function0 hornConfigCallback = this::reportIfNeeded;

    public static class InstanceHolder {
        public static final AbTestReporter INSTANCE = new AbTestReporter();

        public static AbTestReporter getInstance() {
            return INSTANCE;
        }
    }

    private AbTestReporter() {
    }

    public static AbTestReporter getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Runs through hornConfigCallback. Both reports are attempted, and each registers the callback
     * again if the config is still invalid.
     */
    private void reportIfNeeded() {
        if (!afflatusReported) {
            reportAfflatusAbTest();
        }

        if (!unLoginChatReported) {
            reportUnLoginChatAbTest();
        }
    }

    /**
     * 上报灵感AB实验数据
     */
    public void reportAfflatusAbTest() {
        if (afflatusReported) {
            return;
        }

        // 检查 HornConfig 是否已初始化
        boolean isHornConfigValid = WowCommonHornConfigManager.getInstance().isValidHornConfig();
        LogUtil.logDebug("hitShowAfflatusPluginABTest: " + isHornConfigValid);

        if (isHornConfigValid) {
            afflatusReported = true;
            Map<String, Object> params = new HashMap<>();
            params.put("is_inspiration", SendPanelHornConfig.isAfflatusEnabled() ? "1" : "0");
            StatisticsUtils.viewEvent(this, "b_smartassistant_iri7ag00_mv", "c_smartassistant_0j38vt59", StatisticsUtils.createValLab(params));
        } else {
            // The flag stays false, so the report is attempted again when the config update fires.
            WowCommonHornConfigManager.getInstance().addHornConfigUpdateCallback(hornConfigCallback);
        }
    }

    /**
     * 上报未登录状态进行对话次数的AB实验数据
     */
    public void reportUnLoginChatAbTest() {
        if (unLoginChatReported) {
            return;
        }

        // 检查 HornConfig 是否已初始化
        boolean isHornConfigValid = WowCommonHornConfigManager.getInstance().isValidHornConfig();
        LogUtil.logDebug("hitUnLoginChatMaxLoopABTest: " + isHornConfigValid);

        if (isHornConfigValid) {
            unLoginChatReported = true;
            Map<String, Object> params = new HashMap<>();
            // B1 when the unlogged-chat max-loop switch is hit, otherwise A1.
            params.put("abtest_strategy", OnOffUtils.isHitUnLoginChatMaxLoop() ? "B1" : "A1");
            StatisticsUtils.viewEvent(this, "b_smartassistant_31e2tu89_mv", "c_smartassistant_0j38vt59", StatisticsUtils.createValLab(params));
        } else {
            WowCommonHornConfigManager.getInstance().addHornConfigUpdateCallback(hornConfigCallback);
        }
    }

    /**
     * 上报用户ab_test 策略
     */
    public void reportAbTestStrategy(String abTestStrategy) {
        Map<String, Object> params = new HashMap<>();
        params.put("abtest_strategy", abTestStrategy);
        StatisticsUtils.pageViewEvent(this, "c_smartassistant_0j38vt59", StatisticsUtils.createValLab(params));
    }
}
