/*
 * Acts as a lazily created singleton that maps business ids to player type ids and maps player
 * type ids to player, engine and preload implementation class names. It also reads feature
 * switches from the config held by `PlayerConfigCenter`. The constructor seeds a built-in table
 * from business id to provider type and initialises `PlayerProviderConfig` with the context from
 * `LiveCoreConfig`, so that context must be available before the first `getInstance`. The
 * class-name maps stay null until `initPlayerClasses` runs. Most switch readers share one pattern:
 * a fixed default when the config is missing, and enabled only when the key holds 1.
 */
package com.sankuai.meituan.player.vodlibrary;

import com.sankuai.meituan.mtlive.core.BasePlayerSelector;
import com.sankuai.meituan.mtlive.core.LiveCoreConfig;
import com.sankuai.meituan.mtlive.core.PlayerConfigCenter;
import com.sankuai.meituan.mtlive.core.PlayerTypes;
import com.sankuai.meituan.mtlive.core.bean.PlayerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放器选择器配置
 */
public class PlayerSelector extends BasePlayerSelector {

    /**
     * Built-in table from business id to provider type. `resolvePlayerType` uses it only when the
     * remote config is missing or its own table is null or empty.
     */
    public final HashMap<String, Integer> bizTypes = new HashMap<>();
    /**
     * This list and the three maps below are filled only by `initPlayerClasses`; every class-name
     * lookup depends on that call having run.
     */
    public List<Integer> playerTypes;
    public Map<Integer, String> engineClasses;
    public Map<Integer, String> preloadClasses;
    public Map<Integer, String> playerClasses;


    public PlayerSelector() {
        bizTypes.put("group_mov_preload_biz", PlayerProviderConfig.mtProviderType);
        bizTypes.put("native_group_mov_preload_biz", PlayerProviderConfig.mtProviderType);
        bizTypes.put("MTNativeShortVideo", PlayerProviderConfig.mtProviderType);
        bizTypes.put("JUMP_MTNativeShortVideo", PlayerProviderConfig.mtProviderType);
        bizTypes.put("MTNativeShortVideo-feed", PlayerProviderConfig.mtProviderType);
        bizTypes.put("MTNativeShortVideo-search", PlayerProviderConfig.mtProviderType);
        PlayerProviderConfig.initProviderConfig(LiveCoreConfig.getInstance().getContext());

    }

    /**
     * The JVM initialises `instance` on first access to this holder class, so construction happens
     * once and only when `getInstance` is first called.
     */
    public static class InstanceHolder {
        public static final PlayerSelector instance = new PlayerSelector();

        public static PlayerSelector get() {
            return instance;
        }
    }

    public static PlayerSelector getInstance() {
        return InstanceHolder.get();
    }

    @Override
    public Map<Integer, String> getEngineClasses() {
        return engineClasses;
    }


    @Override
    public Map<Integer, String> getPlayerClasses() {
        return playerClasses;
    }

    /**
     * The result is KS unless the `player_default_ks` switch sets it to something other than 1.
     */
    public int getDefaultPlayerType() {
        return isDefaultKs() ? PlayerTypes.KS : PlayerTypes.DEFAULT;
    }

    public String getPlayerClassName(int playerType) {
        return playerClasses.get(playerType);
    }

    public String getPreloadClassName(int playerType) {
        return preloadClasses.get(playerType);
    }

    /**
     * Either a per-path key or the global key enables this. For example, path "feed" checks
     * "feed_reportEventCost" first, then "all_reportEventCost"; either one set to 1 returns true.
     */
    public boolean isReportEventCostEnabled(String path) {
        final String key = path + "_reportEventCost";
        PlayerConfig dArgus = PlayerConfigCenter.getInstance().getConfig();
        if (dArgus != null) {
            final HashMap<String, Integer> args = dArgus.getSwitches();
            if (args != null && args.containsKey(key) && args.get(key) == 1) {
                return true;
            }
            if (args != null && args.containsKey("all_reportEventCost") && args.get("all_reportEventCost") == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults to true when the config or the key is missing. A key that is present but holds null
     * or any value other than 1 gives false.
     */
    public boolean isReporterSdkV2Enabled() {
        PlayerConfig dArgus = PlayerConfigCenter.getInstance().getConfig();
        if (dArgus == null) {
            return true;
        }


        final HashMap<String, Integer> args = dArgus.getSwitches();
        if (args != null && args.containsKey("player_use_reporterSDKV2")) {

            Integer reportEnable = args.get("player_use_reporterSDKV2");
            return reportEnable != null && reportEnable == 1;
        }
        return true;
    }

    public boolean isSyncDebugInfoEnabled() {
        PlayerConfig dArgus = PlayerConfigCenter.getInstance().getConfig();
        if (dArgus == null) {
            return true;
        }
        final HashMap<String, Integer> args = dArgus.getSwitches();
        if (args != null && args.containsKey("player_use_sync_debug_info_report")) {
            Integer enable = args.get("player_use_sync_debug_info_report");
            return enable != null && enable == 1;
        }
        return true;
    }

    /**
     * Unlike the previous two switches, this one defaults to false when the config or the key is
     * missing.
     */
    public boolean isNetworkQualityReportEnabled() {
        PlayerConfig dArgus = PlayerConfigCenter.getInstance().getConfig();
        if (dArgus == null) {
            return false;
        }
        final HashMap<String, Integer> args = dArgus.getSwitches();
        if (args != null && args.containsKey("player_enable_report_network_quality")) {
            Integer enable = args.get("player_enable_report_network_quality");
            return enable != null && enable == 1;
        }
        return false;
    }

    /**
     * Returns the stored number unchanged, and 0 when the config, key or value is missing.
     */
    public int getDownloadInfoReportCount() {
        PlayerConfig dArgus = PlayerConfigCenter.getInstance().getConfig();
        if (dArgus == null) {
            return 0;
        }
        final HashMap<String, Integer> args = dArgus.getSwitches();
        if (args != null && args.containsKey("downloadInfoReportCount")) {
            Integer enable = args.get("downloadInfoReportCount");
            return enable != null ? enable : 0;
        }
        return 0;
    }

    /**
     * Here a present key with a null value counts as enabled, so only a non-null value other than
     * 1 disables it.
     */
    public boolean isPlayerManagerEnabled() {
        PlayerConfig dArgus = PlayerConfigCenter.getInstance().getConfig();
        if (dArgus == null) {
            return true;
        }
        final HashMap<String, Integer> args = dArgus.getSwitches();
        if (args != null && args.containsKey("player_mt_player_manager_enable")) {
            Integer enable = args.get("player_mt_player_manager_enable");
            return enable == null || enable == 1;
        }
        return true;
    }

    /**
     * A missing config, missing key or null value all keep the default of true.
     */
    public final boolean isDefaultKs() {
        PlayerConfig dArgus = PlayerConfigCenter.getInstance().getConfig();
        if (dArgus == null) {
            return true;
        }
        final HashMap<String, Integer> args = dArgus.getSwitches();
        if (args != null && args.containsKey("player_default_ks")) {


            Integer ksSwitch = args.get("player_default_ks");
            if (ksSwitch != null) {

                return ksSwitch == 1;
            }
        }
        return true;
    }

    /**
     * 根据配置获取biz播放器预加载类型
     *
     * @param biz id
     * @return 播放器预加载类型类名
     */
    public String getPreloadClassByBiz(String biz) {
        if (getPlayerClasses() != null) {
            // Returns -1 when the business id has no configured type, which this method turns into
            // null.
            int index = getPlayerTypeByBiz(biz);
            final int NULL_PLAYER = -1;
            if (index != NULL_PLAYER)
                return preloadClasses.get(index);
        }

        return null;
    }

    /**
     * 按后缀、biz 配置和 provider 配置依次决定播放器类型
     */
    @Override
    public int resolvePlayerType(String biz, int defaultType) {
        // A null business id skips every rule and gets the default type.
        if (biz == null) {
            return getInstance().getDefaultPlayerType();
        }
        // The suffix checks ignore case and run before any config is read. For example, "Home_KS"
        // resolves to KS even if the config maps "Home_KS" elsewhere.
        if (biz.toLowerCase().endsWith("_riverrun")) {
            return onePlayerType;
        }
        if (biz.toLowerCase().endsWith("_system")) {
            return onePlayerType;
        }
        if (biz.toLowerCase().endsWith("_tencent")) {
            return txPlayerType;
        }
        if (biz.toLowerCase().endsWith("_ks")) {
            return PlayerTypes.KS;
        }
        // The business-table step runs when there is no config, or when the config enables
        // per-business types. A non-empty remote table fully replaces the built-in one.
        PlayerConfig dArgus = PlayerConfigCenter.getInstance().getConfig();
        if (dArgus == null || dArgus.isBizPlayerTypeEnabled()) {
            HashMap<String, Integer> bizTypes = this.bizTypes;
            if (dArgus != null) {
                bizTypes = dArgus.getBizPlayerTypes();
                if (bizTypes == null || bizTypes.isEmpty()) {
                    bizTypes = this.bizTypes;
                }
            }
            // A business id whose stored type matches none of the three provider constants falls
            // through to the provider step.
            if (bizTypes.containsKey(biz)) {
                Integer type = bizTypes.get(biz);
                if (type.intValue() == PlayerProviderConfig.txProviderType) {
                    return txPlayerType;
                }
                if (type.intValue() == PlayerProviderConfig.mtProviderType) {
                    return PlayerTypes.KS;
                }
                if (type.intValue() == PlayerProviderConfig.ksProviderType) {
                    return onePlayerType;
                }
            }
        }
        // The provider step applies only to business ids in the provider list. Any stored provider
        // type other than the tx and mt constants gives `onePlayerType`. With no stored entry,
        // `PlayerProviderConfig` decides from `defaultType` if it is enabled.
        if (dArgus != null && dArgus.isProviderEnabled()) {
            List<String> bizList = dArgus.getProviderBizList();
            if (bizList != null && bizList.contains(biz)) {
                String providerKey = PlayerProviderConfig.getProviderName();
                HashMap<String, Integer> providerTypes = dArgus.getProviderPlayerTypes();
                if (providerTypes != null && providerTypes.containsKey(providerKey)) {
                    Integer type = providerTypes.get(providerKey);
                    if (type.intValue() == PlayerProviderConfig.txProviderType) {
                        return txPlayerType;
                    }
                    if (type.intValue() == PlayerProviderConfig.mtProviderType) {
                        return PlayerTypes.KS;
                    }
                    return onePlayerType;
                }
                if (PlayerProviderConfig.isEnabled()) {
                    return PlayerProviderConfig.resolveProviderType(defaultType);
                }
            }
        }
        // Reached when no suffix, table or provider rule matched; the incoming `defaultType` is
        // ignored here.
        return getInstance().getDefaultPlayerType();
    }

    @Override
    public void initPlayerClasses() {
        // Calls the base setup first. It then rebuilds all four collections from scratch, so each
        // call replaces earlier maps. Each of the three types gets a player, an engine and a
        // preload class name.
        super.initPlayerClasses();
        playerTypes = new ArrayList<>();
        playerTypes.add(txPlayerType);
        playerTypes.add(onePlayerType);
        playerTypes.add(PlayerTypes.KS);
        engineClasses = new HashMap<>();
        preloadClasses = new HashMap<>();
        playerClasses = new HashMap<>();

        playerClasses.put(txPlayerType, "com.sankuai.meituan.mtplayer.tx.MTTxVodPlayer");
        engineClasses.put(txPlayerType, "com.sankuai.meituan.mtplayer.tx.engine.TxVodEngine");
        preloadClasses.put(txPlayerType, "com.sankuai.meituan.mtplayer.tx.MTTxVodPreload");

        engineClasses.put(onePlayerType, "com.sankuai.meituan.mtplayer.oneplayer.engine.OnePlayerVodEngine");
        playerClasses.put(onePlayerType, "com.sankuai.meituan.mtplayer.oneplayer.OnePlayerVodPlayer");
        preloadClasses.put(onePlayerType, "com.sankuai.meituan.mtplayer.oneplayer.OnePlayerPreload");

        engineClasses.put(PlayerTypes.KS, "com.sankuai.meituan.mtplayer.streamlake.engine.StreamLakeVodEngine");
        playerClasses.put(PlayerTypes.KS, "com.sankuai.meituan.mtplayer.streamlake.StreamLakeVodPlayer");
        preloadClasses.put(PlayerTypes.KS, "com.sankuai.meituan.mtplayer.streamlake.StreamLakePreload");

    }


}
