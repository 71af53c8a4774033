/*
 * Holds the feature switches delivered under key "msc_feature_rollback" as a Config of flags,
 * app-id sets and numbers, and exposes them through static getters on a lazily created singleton.
 * Each non-empty config change replaces the Config and copies its activity-reuse flag into
 * FusionContainerConfig. It then runs the rollback for app gh_84b9766b95bc: the route reset and
 * reload, then an engine event chosen by the configured level. Looking up that app's pooled engine
 * also disables the engine's reuse. The getters read the current Config on every call rather than
 * caching values.
 */
package com.meituan.msc.modules.engine;

import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.msc.lib.interfaces.BaseHornConfig;
import com.meituan.msc.modules.container.fusion.FusionContainerConfig;
import com.meituan.msc.modules.manager.EngineEvent;
import com.meituan.msc.modules.reporter.MSCLogger;
import com.meituan.msc.modules.router.RouteConfigUpdater;
import com.meituan.msc.modules.router.RouteManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MSCHornRollbackConfig extends BaseHornConfig<MSCHornRollbackConfig.Config> {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    public static volatile MSCHornRollbackConfig instance;

    public MSCHornRollbackConfig() {
        super("msc_feature_rollback", Config.class);
    }

    @Override
    public void onHornConfigChanged(String str) {
        super.onHornConfigChanged(str);
        if (TextUtils.isEmpty(str)) {
            return;
        }
        this.config = parseConfig(str);
        if (this.config != null) {
            // Static flag read outside this class; it is overwritten on every successful parse, so
            // the remote value always replaces the previous one.
            FusionContainerConfig.rollbackActivityReuse = this.config.isRollbackActivityReuse;
        }
        applyYouXuanRollback();
    }

    /**
     * Sends the reopen-widget event only when a pooled engine exists for the app; the lookup
     * itself disables that engine's reuse.
     */
    public final void notifyReopenYouXuanWidget() {
        Engine yxInstance = getYouXuanRollbackInstance();
        if (yxInstance == null) {
            MSCLogger.log("MSCHornRollbackConfig", "");
            return;
        }
        yxInstance.dispatchEvent(new EngineEvent<>("notify_reopen_youxuan_widget"));
    }

    /**
     * Same as notifyReopenYouXuanWidget but sends the reopen-dialog event, and returns silently
     * when no engine is pooled.
     */
    public final void notifyShowYouXuanReopenDialog() {
        Engine instance = getYouXuanRollbackInstance();
        if (instance == null) {
            return;
        }
        instance.dispatchEvent(new EngineEvent<>("notify_show_youxuan_reopen_dialog"));
    }

    /**
     * Acts only when config, its nested rollback block and isRollbackToMMP are all present and
     * true. The route steps run before the level-specific event, so the engine is notified after
     * the routes have been reloaded.
     */
    public final void applyYouXuanRollback() {
        if (this.config == null) {
            return;
        }
        // This local shadows the config field: config means the nested block here, and this.config
        // means the whole Config.
        RollbackYouXuanToMMPConfig config = this.config.rollbackYouXuanToMMPConfig;
        if (config == null) {
            return;
        }
        if (!config.isRollbackToMMP) {
            return;
        }
        MSCLogger.log("MSCHornRollbackConfig", "rollbackYouXuanToMMP", config.rollbackToMMPLevel);

        // The route reset for the app is skipped when rollbackUpdateRouteConfig is set; the route
        // reload below runs in both cases.
        if (!this.config.rollbackUpdateRouteConfig) {
            RouteManager.resetRoute("gh_84b9766b95bc");
        }

        reloadRouteConfig();

        // Levels are compared exactly. "L1" sends the dialog event and "L2" the reopen event. Any
        // other value, including null, sends no event.
        if (TextUtils.equals(config.rollbackToMMPLevel, "L1")) {
            notifyShowYouXuanReopenDialog();
        }

        if (TextUtils.equals(config.rollbackToMMPLevel, "L2")) {
            notifyReopenYouXuanWidget();
        }

        // Called for its side effect: it disables reuse of the app's pooled engine, even for a
        // level that sent no event. For "L1" and "L2" it repeats what the notify helper already
        // did.
        getYouXuanRollbackInstance();
    }

    /**
     * Looks up the pooled engine for app gh_84b9766b95bc. When one exists, it is marked
     * reuse-disabled with policy ROLLBACK_YOUXUAN_TO_MMP before being returned, so every lookup
     * changes pool behavior, not just reads it. Returns null when none is pooled.
     */
    public static Engine getYouXuanRollbackInstance() {
        Engine engine = EnginePool.findEngine("gh_84b9766b95bc");
        if (engine == null) {
            return null;
        }
        engine.setReuseDisabled(true);
        engine.setReuseDisabledPolicy(LaunchPolicy.ROLLBACK_YOUXUAN_TO_MMP);
        return engine;
    }

    public final void reloadRouteConfig() {
        RouteConfigUpdater.update();
    }

    /**
     * Double-checked locking on the class object: the unsynchronized read avoids locking once
     * created, and the second check inside the lock stops two racing threads from both
     * constructing an instance.
     */
    public static MSCHornRollbackConfig getInstance() {
        Class<MSCHornRollbackConfig> cls = MSCHornRollbackConfig.class;
        if (instance == null) {
            synchronized (cls) {
                if (instance == null) {
                    instance = new MSCHornRollbackConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Null-safe: a null set gives false. Both reads go through the same singleton's config.
     */
    public static boolean isKeyBoardHeightChangeFixApp(String appId) {
        return getInstance().config.appIdsOnKeyBoardHeightChangeFix != null && getConfig().appIdsOnKeyBoardHeightChangeFix.contains(appId);
    }

    /**
     * Dereferences the set with no null check, so it needs a non-null value; the Config default
     * holds two ids.
     */
    public static boolean shouldRemovePageDestroyHideKeyboard(String appId) {
        return getInstance().config.appIdsRemovePageDestroyHideKeyboard.contains(appId);
    }

    /**
     * The returned object is whichever Config was last assigned, and every static getter below
     * reads from it.
     */
    @NonNull
    public static Config getConfig() {
        return getInstance().config;
    }

    /**
     * Each plain boolean getter below returns one Config field unchanged. In several of them the
     * getter and field names differ (isMetrixsReportRollback reads
     * exception_metrixs_report_rollBack), so check the body before renaming a field.
     */
    public static boolean isActivityOnStartNotBackgroundRollback() {
        return getInstance().config.rollbackActivityOnStartNotBackground;
    }

    public static boolean isAppLevelDataPrefetchRollback() {
        return getInstance().config.isRollBackAppLevelDataPrefetch;
    }

    public static boolean isBackgroundColorRollback() {
        return getInstance().config.isRollbackBackgroundColor;
    }

    public static boolean isBaseInjectByBuzInjectRollback() {
        return getInstance().config.isRollBackBaseInjectByBuzInject;
    }

    public static boolean isDestroyInEvalRollback() {
        return getInstance().config.isRollbackDestroyInEval;
    }

    public static boolean isExeSubmitReportRollback() {
        return getInstance().config.rollbackExeSubmitReport;
    }

    public static boolean isFFPReportInFlashSalePageRollback() {
        return getInstance().config.rollbackFFPReportInFlashSalePage;
    }

    public static boolean isFixOnPreDrawExceptionRollback() {
        return getInstance().config.isRollbackFixOnPreDrawException;
    }

    public static boolean isMenuButtonBoundingClientRectRollback() {
        return getInstance().config.rollbackGetMenuButtonBoundingClientRect;
    }

    public static boolean isHideSoftKeyboardRollback() {
        return getInstance().config.rollbackHideSoftKeyboard;
    }

    public static boolean isImportScriptsDoubleUploadErrorRollback() {
        return getInstance().config.isRollbackImportScriptsDoubleUploadError;
    }

    public static boolean isBackgroundTimerRollback() {
        return getInstance().config.isRollbackEnableBackgroundTimer;
    }

    /**
     * With the default empty set this is false for every app until a parsed config supplies ids.
     */
    public static boolean isLifecycleRollbackApp(String appId) {
        return getInstance().config.isRollbackLifecycleAppIds.contains(appId);
    }

    public static boolean isLoadHTMLOptimizeRollback() {
        return getInstance().config.rollbackLoadHTMLOptimize;
    }

    public static boolean isMMPSharedStorageRollback() {
        return getInstance().config.isRollbackMMPSharedStorage;
    }

    public static boolean isMessagePortRollback() {
        return getInstance().config.isRollbackMessagePort;
    }

    public static boolean isMinVersionCrashRollback() {
        return getInstance().config.rollbackMinVersionCrash;
    }

    public static boolean isMscPreloadChangeRollback() {
        return getInstance().config.isRollbackMscPreloadChange;
    }

    public static boolean isMetrixsReportRollback() {
        return getInstance().config.exception_metrixs_report_rollBack;
    }

    public static boolean isNavigateToAppPrefetchRollback() {
        return getInstance().config.rollbackNavigateToAppPrefetch;
    }

    public static boolean isNoFirstRenderCheckWhiteScreenEnabled() {
        return getInstance().config.enableNoFirstRenderCheckWhiteScreen;
    }

    public static boolean isPackageLoadedRollback() {
        return getInstance().config.rollbackPackageLoaded;
    }

    public static boolean isPageDestroyHideKeyboardRollback() {
        return getInstance().config.rollbackPageDestroyHideKeyboard;
    }

    public static boolean isPageMemoryReportRollback() {
        return getInstance().config.isRollbackPageMemoryReport;
    }

    /**
     * Reads isRollbackPageMemoryReportAppIds, whose default holds only gh_84b9766b95bc.
     */
    public static boolean isPageMemoryReportAppId(String appId) {
        return getInstance().config.isRollbackPageMemoryReportAppIds.contains(appId);
    }

    public static boolean isPageOpenFailedRollback() {
        return getInstance().config.isRollbackPageOpenFailed;
    }

    public static boolean isPageShrinkExitRollback() {
        return getInstance().config.rollbackPageShrinkExit;
    }

    public static boolean isPendingFrameWorkReadyRollback() {
        return getInstance().config.rollbackPendingFrameWorkReady;
    }

    public static boolean isPerfMetricsRollback() {
        return getInstance().config.rollbackPerfMetrics;
    }

    public static boolean isPerformanceAppAttachRollback() {
        return getInstance().config.rollbackPerformanceAppAttach;
    }

    public static boolean isPreloadedAppIdSetReadSyncRollback() {
        return getInstance().config.rollbackPreloadedAppIdSetReadSync;
    }

    public static boolean isRedirectToRollback() {
        return getInstance().config.rollbackRedirectTo;
    }

    public static boolean isRelaunchPageStartTimeFixRollback() {
        return getInstance().config.rollbackRelaunchPageStartTimeFix;
    }

    public static boolean isTextMeasureErrorReportRollback() {
        return getInstance().config.isRollbackReportTextMeasureError;
    }

    public static boolean isSetCalledOnAppEnterBackgroundRollback() {
        return getInstance().config.rollbackSetCalledOnAppEnterBackground;
    }

    public static boolean isShowCustomViewRollback() {
        return getInstance().config.rollbackShowCustomView;
    }

    public static boolean isSinkModeEventTwoLineDispatchRollback() {
        return getInstance().config.rollbackSinkModeEventTwoLineDispatch;
    }

    public static boolean isStartActivityForResultRollback() {
        return getInstance().config.rollbackStartActivityForResult;
    }

    /**
     * True only when the rollback flag is on and the app is not in the whitelist. With defaults
     * (flag true, whitelist {7122f6e193de47c1}) it gives false for that id and true for any other.
     */
    public static boolean isStartPageAdvancedRollback(String appId) {
        Config config = getInstance().config;
        return config.rollbackStartPageAdvanced && !config.startPageAdvancedWhiteList.contains(appId);
    }

    public static boolean isWidgetDefaultBackgroundColorRollback() {
        return getInstance().config.rollbackWidgetDefaultBackgroundColor;
    }

    /**
     * Default 500 from Config.
     */
    public static int getAdjustPositionDelayTime() {
        return getInstance().config.adjustPositionDelayTime;
    }

    public static boolean isSetRouteMappingRollback() {
        return getInstance().config.rollback_set_route_mapping;
    }

    /**
     * Null-safe: returns false when the nested rollback block is absent.
     */
    public static boolean isRollbackYouXuanToMMP() {
        RollbackYouXuanToMMPConfig config = getInstance().config.rollbackYouXuanToMMPConfig;
        if (config == null) {
            return false;
        }
        return config.isRollbackToMMP;
    }

    @Nullable
    public static String getMinBaseVersionAtMSC() {
        // Null when the nested block is absent or the version field is unset; the same holds for
        // getMinBizVersionAtMSC.
        RollbackYouXuanToMMPConfig config = getInstance().config.rollbackYouXuanToMMPConfig;
        if (config == null) {
            return null;
        }
        return config.minBaseVersionAtMSC;
    }

    @Nullable
    public static String getMinBizVersionAtMSC() {
        RollbackYouXuanToMMPConfig config = getInstance().config.rollbackYouXuanToMMPConfig;
        if (config == null) {
            return null;
        }
        return config.minBizVersionAtMSC;
    }

    public static boolean isPageLoadSuccessReportAllowed() {
        return getInstance().config.allowReportPageLoadSuccess;
    }

    public static boolean isWebViewDefaultPosterRollback() {
        return getConfig().webViewDefaultPosterRollback;
    }

    /**
     * Default 0.05 from Config.
     */
    public static double getExeSubmitUploadRate() {
        return getConfig().exeSubmitUploadRate;
    }

    /**
     * May return null, since messagePortWhiteList has no default.
     */
    public static Set<String> getMessagePortWhiteList() {
        return getInstance().config.messagePortWhiteList;
    }

    public static boolean isPrefetchVersionFieldFixApp(String appId) {
        // A null set gives false. The default set holds only gh_84b9766b95bc.
        Set<String> set = getConfig().prefetchVersionFieldFixWhiteList;
        return set != null && set.contains(appId);
    }

    /**
     * Returns false only when the global rollback flag is off and the app id is in a non-null
     * whitelist. Every other case returns true, including a null appId or a null whitelist. With
     * the default isRollbackMessagePort = true, the result is true for every app.
     */
    public static boolean shouldRollbackMessagePort(String appId) {
        if (getInstance().config.isRollbackMessagePort) {
            return true;
        }
        if (appId == null || getInstance().config.messagePortWhiteList == null
                || !getInstance().config.messagePortWhiteList.contains(appId)) {
            return true;
        }
        return false;
    }

    public static boolean shouldEvaluateJavascriptWithFilePath(String appId) {
        // Reads through getCurrentConfig() rather than the config field used by most getters. A
        // null set gives false, and the default set lists seven ids.
        Set<String> set = getInstance().getCurrentConfig().appIdsOfBasePackageEvaluateJavascriptWithFilePath;
        return set != null && set.contains(appId);
    }

    public static boolean isEnsureDioFileEnabled() {
        return getInstance().config.isEnableEnsureDioFile;
    }

    public static boolean shouldDelayAdjustPosition(String appId) {
        Set<String> set = getConfig().adjustPositionDelayWhiteList;
        if (set == null) {
            return false;
        }
        // "__ALL__" is a wildcard: a set containing it makes the result true for any appId.
        // Otherwise, plain membership decides.
        if (set.contains("__ALL__")) {
            return true;
        }
        return set.contains(appId);
    }

    public static boolean isNavigateToMMPWhiteListed(String appId) {
        Config config = getConfig();
        // With defaults (flag false, eight-id whitelist) this is true for gh_84b9766b95bc and
        // false for unlisted ids. Setting rollbackMSCNavigateToMMP to true makes it false for
        // every app.
        if (config.rollbackMSCNavigateToMMP || config.mscNavigateToMMPWhiteList == null || !config.mscNavigateToMMPWhiteList.contains(appId)) {
            return false;
        }
        return true;
    }

    @Keep
    public static class RollbackYouXuanToMMPConfig {
        public boolean isRollbackToMMP;
        public String minBaseVersionAtMSC;
        public String minBizVersionAtMSC;
        /**
         * Only the exact values "L1" and "L2" trigger an engine event in applyYouXuanRollback.
         */
        public String rollbackToMMPLevel;
    }

    /**
     * Fields without an initializer start as false or null. The initialized fields below set the
     * defaults a new Config carries.
     */
    @Keep
    public static class Config {
        public boolean allowReportPageLoadSuccess;
        public boolean disableNotifyRenderProcessGone = false;

        public boolean enableNoFirstRenderCheckWhiteScreen;
        /**
         * 优选回滚MMP
         */
        public RollbackYouXuanToMMPConfig rollbackYouXuanToMMPConfig;
        public boolean exception_metrixs_report_rollBack;
        public boolean isEnableEnsureDioFile;

        public boolean isRollBackAppLevelDataPrefetch;
        public boolean isRollBackBaseInjectByBuzInject;
        public boolean isRollBackForceRouteMapping;
        public boolean isRollBackPikeOfflineBaseSDKStrategy;
        public boolean isRollbackBizOfflineRemoveRuntimeCacheFix;
        public boolean isRollbackCacheVersionCheck;
        public boolean isRollbackCompletableFutureNPEFix;
        public boolean isRollbackDestroyInEval;
        public boolean isRollbackFileExistCheck;
        public boolean isRollbackImportScriptsDoubleUploadError;
        public boolean isRollbackMinVersionCheckChange;
        public boolean isRollbackMscPreloadChange;
        public boolean isRollbackPendingLock;
        public boolean isRollbackPreheatSupportWebView;
        public boolean isRollbackPreloadBaseWhenNoKeepAlive;
        public boolean isRollbackPreloadResource;
        public boolean isRollbackReloadReport;
        public boolean isRollbackTaskManagerExceptionHandle;
        public boolean isRollbackTaskManagerChangeOfFixPreloadBizReuseRuntime = false;
        public boolean isRollbackWindowDecorViewChange;

        public boolean isRollbackReportTextMeasureError = false;
        public boolean isRollbackFixOnPreDrawException = false;
        /**
         * Default true; copied into FusionContainerConfig.rollbackActivityReuse on each successful
         * parse.
         */
        public boolean isRollbackActivityReuse = true;
        public boolean isRollbackImportScriptSupportCombo = false;

        public boolean isRollbackPageMemoryReport = false;

        /**
         * Collections.singleton gives an immutable one-element set.
         */
        public Set<String> isRollbackPageMemoryReportAppIds = Collections.singleton("gh_84b9766b95bc");
        public boolean isRollbackBatchCheckUpdateAtColdStart = false;

        public boolean isRollbackTaskManagerExecutePendingTaskChange = false;

        public boolean isRollbackWidgetUserPerspectiveCrashReport = false;
        public String[] rollbackAppendBizTagsAppIds = new String[0];
        public boolean isRollbackPendingPreloadBiz = false;

        public boolean isRollbackMMPSharedStorage = false;
        public boolean isRollbackEnableBackgroundTimer = false;
        public boolean isRollbackKeepAliveMd5CheckOptimizeChange = false;
        public boolean isRollbackInitConfigChange = false;
        public boolean isRollbackFixPageManagerNPE = false;
        public boolean isRollbackReportLaunchTaskState = false;
        public boolean isRollbackPreloadHomepage = false;
        public boolean isRollbackDeletePackageChange = false;
        public boolean enableFoldNavigateBackClearSpecifiedPage = true;
        public boolean enableNavigateBackClearSpecifiedPage = false;
        public boolean enableMetricsTagsReport = true;

        /**
         * An empty default, so isLifecycleRollbackApp is false for every app until configured.
         */
        public Set<String> isRollbackLifecycleAppIds = Collections.emptySet();
        public boolean isRollbackPageOpenFailed = true;
        /**
         * No default, so it stays null unless supplied. shouldRollbackMessagePort then returns
         * true for every app.
         */
        public Set<String> messagePortWhiteList;
        public boolean rollBackBizPreloadWhenDataPrefetch;
        public boolean rollbackActivityOnStartNotBackground;
        public boolean rollbackBasePackageDownloadRetryChange;
        public boolean rollbackCheckMessagePortLeakAndReport;
        public boolean rollbackContainerControllerSubscribeChange;
        public boolean rollbackErrorCodeFix;
        public boolean rollbackExeSubmitReport;
        public boolean rollbackExecuteTaskFix;
        public boolean rollbackFFPReportInFlashSalePage;
        public boolean rollbackFPReportIntentParams;
        public boolean rollbackFeMetrics;
        public boolean rollbackFragmentTransactionTooLargeExceptionFix;
        public boolean rollbackGetMenuButtonBoundingClientRect;
        public boolean rollbackGetSnapshotTemplateFix;
        public boolean rollbackHideSoftKeyboard;
        public boolean rollbackHornEffect;
        public boolean rollbackIsFirstPageFixForTabPage;
        public boolean rollbackJavaTimerManagerMemoryLeak;
        public boolean rollbackKeepPreloadApps;
        public boolean rollbackLoadErrorReportChange;
        public boolean rollbackLoadHTMLOptimize;
        public boolean rollbackMSCRuntimeLeakAtCreateWebViewFix;
        public boolean rollbackMSCRuntimeLeakAtPreloadFailedFix;
        public boolean rollbackMessagePortLock;
        public boolean rollbackMinVersionCrash;
        public boolean rollbackNavigateToAppPrefetch;
        public boolean rollbackNoMainThreadJSEngineLoadWhenNotNativeRender;
        public boolean rollbackNoPreloadNativeRenderWhenWebViewRender;
        public boolean rollbackOfflineBizPackageChange;
        public boolean rollbackOnPageFinishedInAdvanced;
        public boolean rollbackOpenParamUrlNotFoundCheck;
        public boolean rollbackPackageLoaded;
        public boolean rollbackPageDestroyHideKeyboard;
        public boolean rollbackPageShrinkExit;
        public boolean rollbackPendingFrameWorkReady;
        public boolean rollbackPerfMetrics;
        public boolean rollbackPerformanceAppAttach;
        public boolean rollbackPreAddConfigChange;
        public boolean rollbackPreCreatePageFix;
        public boolean rollbackPreInitRenderTaskFix;
        public boolean rollbackPreloadBaseFailedFix;
        public boolean rollbackPreloadBizFailedFix;
        public boolean rollbackPreloadedAppIdSetReadSync;
        public boolean rollbackRedirectTo;
        public boolean rollbackRefetchMetaInfoChange;
        public boolean rollbackRelaunchPageStartTimeFix;
        public boolean rollbackReportLoadErrorChange;
        public boolean rollbackRequestPrefetchFix;
        public boolean rollbackRouteOpenParamErrorReport;
        public boolean rollbackSetCalledOnAppEnterBackground;
        public boolean rollbackShowCustomView;
        public boolean rollbackSinkModeEventTwoLineDispatch;
        public boolean rollbackStartActivityForResult;
        public boolean rollbackSwitchTabBarOptimize;
        /**
         * When true, applyYouXuanRollback skips the RouteManager.resetRoute call but still reloads
         * route config.
         */
        public boolean rollbackUpdateRouteConfig;
        public boolean rollbackWidgetDefaultBackgroundColor;
        public boolean rollbackYouXuanDisableReuseChange;
        public boolean rollback_set_route_mapping;
        public boolean rollback_set_route_mapping_onapproute;


        /**
         * Works with startPageAdvancedWhiteList in isStartPageAdvancedRollback: apps in the list
         * are exempt while this flag is on.
         */
        public boolean rollbackStartPageAdvanced = true;
        public Set<String> startPageAdvancedWhiteList = Collections.singleton("7122f6e193de47c1");
        public Set<String> appIdsOfBasePackageEvaluateJavascriptWithFilePath = new HashSet<>(
                Arrays.asList("73a62054aadc4526", "bike_mmp", "3624e0d16e0f4c8a", "cdfd5e3f523f4b86", "75008250b3d340b2", "b75b8f2e8db84d05", "d1a4603ff20e40a7"));

        public boolean rollbackMSCActivity = true;
        public boolean isRollbackGetRuntimeChange = false;
        public boolean isRollbackBackgroundColor = true;
        public boolean isRollbackNativeLaunchModeChange = false;
        /**
         * Default true, so shouldRollbackMessagePort returns true before any whitelist check.
         */
        public boolean isRollbackMessagePort = true;
        public double exeSubmitUploadRate = 0.05;

        /**
         * Field initializers run in declaration order, so this array must stay above the set built
         * from it; otherwise it would still be null when that set is built.
         */
        private final String[] APP_IDS_REMOVE_HIDE_KEYBOARD = {
                "5d07631731cd49a9", "927b936e6cc94d87"
        };
        public Set<String> appIdsRemovePageDestroyHideKeyboard =
                new HashSet<>(Arrays.asList(APP_IDS_REMOVE_HIDE_KEYBOARD));


        public boolean rollbackThrowRuntimeException = true;

        /**
         * Read null-safely by isKeyBoardHeightChangeFixApp.
         */
        public Set<String> appIdsOnKeyBoardHeightChangeFix = Collections.singleton("b0a6ea51ea2d4901");

        /**
         * When true, isNavigateToMMPWhiteListed returns false for every app regardless of the
         * whitelist below.
         */
        public boolean rollbackMSCNavigateToMMP = false;


        public Set<String> mscNavigateToMMPWhiteList = new HashSet<>(Arrays.asList(
                new String[]{"mmp_87dffc23944d", "7fda774d6980468c", "gh_84b9766b95bc",
                        "86464ace2bce4d6c", "a8720b841a3d4b1d", "mmp_ffd0ee8b449c", "0493c7b31c6f45ce", "bafee49867764599"}));

        public boolean webViewDefaultPosterRollback = false;
        public Set<String> prefetchVersionFieldFixWhiteList = new HashSet<>(
                Arrays.asList(new String[]{"gh_84b9766b95bc"}));
        /**
         * Default 500, returned by getAdjustPositionDelayTime.
         */
        public int adjustPositionDelayTime = 500;
        /**
         * May contain "__ALL__", which shouldDelayAdjustPosition treats as matching any app id.
         */
        public Set<String> adjustPositionDelayWhiteList = new HashSet<>(
                Arrays.asList(new String[]{"gh_84b9766b95bc"}));

        public boolean rollbackYXToMMPTest = false;
    }
}
