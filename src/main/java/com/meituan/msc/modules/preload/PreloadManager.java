/*
 * preload rejects an empty app id, cancels when the pool already holds the app's engine, and
 * otherwise creates and prepares one and hands back what was asked for.
 */
package com.meituan.msc.modules.preload;

import android.text.TextUtils;

import com.meituan.msc.common.framework.ResultCallback;
import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.engine.EnginePool;
import com.meituan.msc.modules.reporter.MSCLogger;

/**
 * Starts an app's engine before its first page is opened, so the launch can reuse it. An app
 * whose engine already runs is not preloaded again.
 */
public class PreloadManager {
    public static final PreloadManager INSTANCE = new PreloadManager();

    public static PreloadManager getInstance() {
        return INSTANCE;
    }

    public void preload(String appId, String targetPath, boolean preloadWebView, ResultCallback<PreloadResultData> callback) {
        // Each return path calls the callback once (onFail, onCancel or onSuccess), so it must not
        // be null.
        if (TextUtils.isEmpty(appId)) {
            callback.onFail("appId is empty", null);
            return;
        }
        if (EnginePool.findEngine(appId) != null) {
            callback.onCancel();
            return;
        }
        Engine engine = EnginePool.createEngine(appId, targetPath, null, false, false);
        engine.prepare();
        // Stamped after prepare returns.
        engine.basePreloadStartTime = System.currentTimeMillis();
        MSCLogger.i("PreloadManager", "preloaded", appId, targetPath);
        PreloadResultData data = new PreloadResultData();
        data.appId = appId;
        data.targetPath = targetPath;
        // Only echoed in the result; nothing here preloads a WebView.
        data.preloadWebView = preloadWebView;
        callback.onSuccess(data);
    }
}
