/*
 * Keeps process-wide playback settings in static fields: initProviderConfig reads an A/B group
 * name into providerName, which resolveProviderType maps to a CoreProviderTypes value, and then
 * loadAbTestConfig pulls a string parameter into playerManagerConfig. Before initProviderConfig
 * runs, or when it gets a null context, the defaults stay: the provider name mtlive_provider_mt
 * and a null manager config.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.sankuai.meituan.abtestv2.ABTestManager;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategyExtraBean;
import com.sankuai.meituan.mtlive.core.CoreProviderTypes;

import java.util.HashMap;

/**
 * 点播支持的播放内核
 * 用以控制点播使用
 */
public class PlayerProviderConfig {
    public static String providerName = "mtlive_provider_mt";

    public static int mtProviderType = 3;
    public static int ksProviderType = 2;
    public static int txProviderType = 1;

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Only the three known names map to CoreProviderTypes; any other name, such as a mistyped
     * group, returns defaultProviderType unchanged.
     */
    public static int resolveProviderType(int defaultProviderType) {
        if ("mtlive_provider_mt".equals(providerName)) {
            return CoreProviderTypes.MT;
        } else if ("mtlive_provider_tx".equals(providerName)) {
            return CoreProviderTypes.TX;
        } else if ("mtlive_provider_ks".equals(providerName)) {
            return CoreProviderTypes.KS;
        }
        return defaultProviderType;
    }

    /**
     * Declared volatile so that a value written by loadAbTestConfig is seen by threads calling
     * getPlayerManagerConfig; it stays null until a String parameter arrives.
     */
    public volatile static String playerManagerConfig;

    /**
     * Each missing link (strategy, extras map, key, entry with paramType 5, String value) ends the
     * method early and leaves the previous playerManagerConfig in place; only the first three
     * cases are logged.
     */
    public static void loadAbTestConfig(Context context) {
        ABTestStrategy abStrategy = ABTestManager.getInstance(context).getStrategy("ab_arena_vod_player_manager_config_22");

        if (abStrategy == null) {
            Log.i("ABTestPlatformManager", "initABTestPlayerManagerPools: abStrategy == null");
            return;
        }

        HashMap<String, ABTestStrategyExtraBean> flowRateMap = abStrategy.extraMap;

        if (flowRateMap == null) {
            Log.i("ABTestPlatformManager", "initABTestPlayerManagerPools: flowRateMap == null");
            return;
        }

        if (!flowRateMap.containsKey("player_manager_config")) {
            Log.i("ABTestPlatformManager", "initABTestPlayerManagerPools: player_manager_config 不存在");
            return;
        }

        ABTestStrategyExtraBean tmpPlayerManagerStrategy = flowRateMap.get("player_manager_config");

        if (tmpPlayerManagerStrategy == null || tmpPlayerManagerStrategy.paramType != 5) {
            return;
        }

        if (tmpPlayerManagerStrategy.paramValue instanceof String) {
            playerManagerConfig = (String) tmpPlayerManagerStrategy.paramValue;
            Log.i("ABTestPlatformManager", "initABTestPlayerManagerPools: 获取PlayerManager成功" + playerManagerConfig);
        }
    }

    public static void initProviderConfig(Context context) {
        if (context != null) {
            String abProviderName = ABTestManager.getInstance(context).getGroup("ab_group_mtlive_provider_config");
            // A null or empty group keeps the current name, so a later call never resets an
            // earlier non-empty choice back to the default.
            if (!TextUtils.isEmpty(abProviderName)) {
                providerName = abProviderName;
            }

            loadAbTestConfig(context);
        }
    }

    public static String getPlayerManagerConfig() {
        return playerManagerConfig;
    }

    @NonNull
    public static Pair<String, String> getAbTestKeyValue() {
        // Reports the A/B key together with the provider name actually in effect, which is the
        // default when no group was read.
        return Pair.create("ab_group_mtlive_provider_config", providerName);
    }

    public static String getProviderName() {
        return providerName;
    }
}
