/*
 * Creates and configures an Engine for a container launch, and resolves launch and debug settings.
 * createAppInstance gets an engine from EnginePool and prepares it before reading its
 * AppLoadParams module. It sets the app id only if none is present, marks the engine non-reusable
 * for reload or disabled-reuse launches, and then applies debug mode. The other helpers copy
 * container params into AppLoadParams, test an intent for the reload extra, log a preview
 * check-update URL and pick an app name. Reload detection, debug mode and the preview log act only
 * outside the production environment.
 */
package com.meituan.msc.modules.engine;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meituan.msc.common.utils.IntentUtils;
import com.meituan.msc.extern.MSCEnvHelper;
import com.meituan.msc.modules.apploader.AppLoadParams;
import com.meituan.msc.modules.container.ContainerParams;
import com.meituan.msc.modules.devtools.DebugHelper;
import com.meituan.msc.modules.preload.PackageDebugHelper;
import com.meituan.msc.modules.reporter.MSCLogger;

/**
 * Engine创建时的辅助方法。
 */
public class EngineLaunchHelper {

    /**
     * True only when all three hold: MSCEnvHelper is initialized, the environment is not
     * production, and the intent's boolean extra "reload" is true (false when absent). The init
     * check comes first, so getEnvInfo is never reached before initialization.
     */
    public static boolean isReloadIntent(Intent intent) {
        return MSCEnvHelper.isInited()
                && !MSCEnvHelper.getEnvInfo().isProdEnv()
                && IntentUtils.getBooleanExtra(intent, "reload", false);
    }

    /**
     * Turns on the static DebugHelper.debugMode when a preview URL is set or the debug param is
     * exactly "true". This method only ever sets it to true, so it stays on for later launches in
     * the same process.
     */
    public static void enableDebugHelper(ContainerParams params) {
        if (MSCEnvHelper.getEnvInfo().isProdEnv()) {
            return;
        }
        String previewUrl = params.getPreviewUrl();
        if (!TextUtils.isEmpty(previewUrl) || TextUtils.equals("true", params.getDebugParam())) {
            DebugHelper.debugMode = true;
        }
    }


    /**
     * Copies the package version, the debug package resolved by PackageDebugHelper and the
     * check-update URL into appLoadParams; a null appLoadParams leaves nothing to configure.
     */
    public static void configureLaunchPackage(String appId, ContainerParams containerParams, AppLoadParams appLoadParams) {
        if (appLoadParams == null) {
            return;
        }
        String checkUpdateUrl = containerParams.getCheckUpdateUrl();
        appLoadParams.setPackageVersion(containerParams.getPackageVersion());
        appLoadParams.setDebugPackage(PackageDebugHelper.INSTANCE.getDebugPackage(appId, containerParams));
        appLoadParams.setCheckUpdateUrl(checkUpdateUrl);
    }


    public static void reportPreviewCheckUpdateUrl(Engine engine, String appId, ContainerParams params) {
        if (MSCEnvHelper.getEnvInfo().isProdEnv()) {
            return;
        }
        if (engine == null) {
            return;
        }
        // Reuses configureLaunchPackage on the engine's own AppLoadParams module, then reads the
        // URL back from it so the log shows what the module now holds.
        AppLoadParams appLoadParams = engine.getModule(AppLoadParams.class);
        configureLaunchPackage(appId, params, appLoadParams);
        String checkUpdateUrl = appLoadParams.getCheckUpdateUrl();
        if (!TextUtils.isEmpty(checkUpdateUrl)) {
            MSCLogger.log("Launch", "setPreviewCheckUpdateUrl:", checkUpdateUrl);
        }
    }

    /**
     * 创建Engine
     */
    public static Engine createAppInstance(String appId,
                                           String launchPath,
                                           @NonNull ContainerParams containerParams,
                                           boolean disableReuse) {
        Engine engine = EnginePool.createEngine(appId, launchPath, containerParams, true, disableReuse);
        // prepare runs before getModule, so the AppLoadParams module is read from a prepared
        // engine.
        engine.prepare();
        // 配置appId
        AppLoadParams appLoadParams = engine.getModule(AppLoadParams.class);
        // An app id already held by the engine is left unchanged.
        if (!appLoadParams.hasAppId()) {
            engine.setAppId(appId);
        }
        String reuseLabel = null;
        // Reload wins over disableReuse: with both true, the label is RELOAD. With neither true,
        // the label stays null and the engine's reuse is not touched.
        if (containerParams.isReload()) {
            reuseLabel = LaunchPolicy.getLabel(LaunchPolicy.RELOAD);
        } else if (disableReuse) {
            reuseLabel = LaunchPolicy.getLabel(LaunchPolicy.DISABLE_REUSE_ANY);
        }
        if (!TextUtils.isEmpty(reuseLabel)) {
            EnginePool.disableReuse(engine, reuseLabel);
        }

        enableDebugHelper(containerParams);
        return engine;
    }

    /**
     * Returns "" for a null engine, the engine's own name when non-empty, and otherwise the name
     * from its app config module.
     */
    public static String getAppName(Engine engine) {
        if (engine == null) {
            return "";
        }
        if (!TextUtils.isEmpty(engine.getAppName())) {
            return engine.getAppName();
        } else {
            return engine.getAppConfigModule().getAppName();
        }
    }
}
