/*
 * Holds process-wide player settings read from A/B test strategies into static fields.
 * initProviderConfig must be called with a Context to load the provider name and the
 * player-manager config. The buffer JSON and the maximum buffer duration load lazily on the first
 * getter call, using the context from AppContextHolder. Before loading, getters return the field
 * defaults: an empty string, 0 ms, null, and "mtlive_provider_mt". Once the flow-rate load has
 * started it is not retried, even if the strategy was missing or the load threw.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.sankuai.meituan.abtestv2.ABTestManager;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategyExtraBean;
import com.sankuai.meituan.mtlive.core.AppContextHolder;
import com.sankuai.meituan.mtlive.core.ProviderType;

import java.util.HashMap;

public class PlayerConfig {

    public static volatile String playerManagerConfig = null;
    public static String bufferConfigJson = "";
    public static volatile int maxBufferDurationMs;

    public static String getBufferConfigJson() {
        // Exceptions from loading are swallowed, so the getter still returns the current value,
        // which is the empty string if nothing was loaded.
        try {
            ensureInitialized();
        } catch (Exception e) {
        }
        return bufferConfigJson;
    }

    /**
     * Guards the one-time flow-rate load done by ensureInitialized.
     */
    public static volatile boolean initialized = false;

    public static String providerName = "mtlive_provider_mt";
    public static int typeMt = 3;
    public static int typeTx = 2;
    public static int typeKs = 1;

    /**
     * Maps the three known provider names to ProviderType constants. Any other name, such as an
     * unrecognised A/B group value, makes the method return incomingType unchanged.
     */
    public static int resolveProviderType(int incomingType) {
        if ("mtlive_provider_mt".equals(providerName)) {
            return ProviderType.TYPE_MT;
        } else if ("mtlive_provider_tx".equals(providerName)) {
            return ProviderType.TYPE_TX;
        } else if ("mtlive_provider_ks".equals(providerName)) {
            return ProviderType.TYPE_KS;
        }
        return incomingType;
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * 获取最大缓冲时长，单位毫秒。
     */
    public static int getMaxBufferDurationMs() {
        // As with the JSON getter, load failures are ignored; the result is 0 when no valid value
        // was loaded.
        try {
            ensureInitialized();
        } catch (Exception ignore) {
        }
        return maxBufferDurationMs;
    }

    /**
     * Each missing level (strategy, extra map, key) logs and returns, leaving playerManagerConfig
     * unchanged. A value is stored only when paramType is 5 and paramValue is a String.
     */
    public static void initPlayerManagerConfig(Context context) {
        ABTestStrategy abStrategy = ABTestManager.getInstance(context)
                .getStrategy("ab_arena_vod_player_manager_config_22");
        if (abStrategy == null) {
            android.util.Log.i("ABTestPlatformManager",
                    "initABTestPlayerManagerPools: abStrategy == null");
            return;
        }
        HashMap<String, ABTestStrategyExtraBean> flowRateMap = abStrategy.extraMap;
        if (flowRateMap == null) {
            android.util.Log.i("ABTestPlatformManager",
                    "initABTestPlayerManagerPools: flowRateMap == null");
            return;
        }
        if (!flowRateMap.containsKey("player_manager_config")) {
            android.util.Log.i("ABTestPlatformManager",
                    "initABTestPlayerManagerPools: player_manager_config 不存在");
            return;
        }
        ABTestStrategyExtraBean buffer = flowRateMap.get("player_manager_config");
        if (buffer != null && buffer.paramType == 5) {
            if (buffer.paramValue instanceof String) {
                playerManagerConfig = (String) buffer.paramValue;
                android.util.Log.i("ABTestPlatformManager",
                        "initABTestPlayerManagerPools: 获取PlayerManager成功" + playerManagerConfig);
            }
        }
    }

    public static void ensureInitialized() {
        Context ctx = AppContextHolder.getInstance().getContext();
        // If the app context is not available yet, the flag stays false, so a later getter call
        // tries again.
        if (ctx != null && !initialized) {
            // The flag is set before loading, so an exception inside initFlowRateStrategy still
            // leaves it true and no further attempt is made.
            initialized = true;
            initFlowRateStrategy(ctx);
        }
    }

    public static void initProviderConfig(Context context) {
        if (context != null) {
            String val = ABTestManager.getInstance(context)
                    .getGroup("ab_group_mtlive_provider_config");
            // A null or empty group keeps the current provider name; the player-manager config is
            // read either way.
            if (!TextUtils.isEmpty(val)) {
                providerName = val;
            }
            initPlayerManagerConfig(context);
        }
    }

    /**
     * Loads the buffer JSON (paramType 5, String) and the maximum buffer duration from one
     * strategy. Entries that are absent or of the wrong type leave the fields as they were.
     */
    public static void initFlowRateStrategy(Context context) {
        ABTestStrategy flowRateStrategy = ABTestManager.getInstance(context)
                .getStrategy("ab_arena_flow_buffer_Android_0426");
        if (flowRateStrategy == null) {
            android.util.Log.i("ABTestPlatformManager",
                    "initflowRateStrategy: " + "flowRateStrategy == null");
            return;
        }
        HashMap<String, ABTestStrategyExtraBean> flowRateMap = flowRateStrategy.extraMap;
        if (flowRateMap == null) {
            android.util.Log.i("ABTestPlatformManager", "initflowRateStrategy: ");
            return;
        }
        if (flowRateMap.containsKey("buffer-config-json")) {
            ABTestStrategyExtraBean b = flowRateMap.get("buffer-config-json");
            if (b != null && b.paramType == 5) {
                if (b.paramValue instanceof String) {
                    bufferConfigJson = (String) b.paramValue;
                }
            }
        }
        if (flowRateMap.containsKey("max-buffer-duration-ms")) {
            ABTestStrategyExtraBean buffer = flowRateMap.get("max-buffer-duration-ms");
            if (buffer != null && buffer.paramType == 2) {
                if (buffer.paramValue instanceof Integer) {
                    maxBufferDurationMs = (int) buffer.paramValue;
                    // The Integer form is stored without a range check and ends the method.
                    return;
                }
            }
            if (buffer != null && buffer.paramType == 4) {
                if (buffer.paramValue instanceof Double) {
                    double val = (double) buffer.paramValue;
                    // The Double form is accepted only when strictly between 10 and 1e6, and is
                    // truncated. For example, 2500.7 becomes 2500, while 10.0 or 1e6 is ignored
                    // and the old value is kept.
                    if (val > 10 && val < 1e6) {
                        maxBufferDurationMs = (int) val;
                    }
                }
            }
        }
    }

    public static String getPlayerManagerConfig() {
        return playerManagerConfig;
    }

    @NonNull
    public static Pair<String, String> getProviderConfigPair() {
        // Pairs the A/B key with the current provider name, which is the default until
        // initProviderConfig has set a group value.
        return new Pair<>("ab_group_mtlive_provider_config", providerName);
    }

    public static String getProviderName() {
        return providerName;
    }

}
