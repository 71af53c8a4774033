/*
 * Decides, in the main process, whether the current device appears in a remotely served device
 * list. scheduleBundleFetch waits 8 seconds, then requestResource asks the lxdd loader for a
 * resource keyed by the app name. When a resource arrives, processResource unzips it on a
 * single-thread executor, and if the unionId is in the JSON array it sets the static requested
 * flag that getRequested reports. A failed load, or a successful one that delivers a resource,
 * clears requestAllowed so later scheduling calls return early.
 */
package com.meituan.android.common.statistics.dd;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.StatisticsDelegate;
import com.meituan.android.common.statistics.channel.BgTrafficTrace;
import com.meituan.android.common.statistics.utils.LXAppUtils;
import com.meituan.android.common.statistics.utils.LogUtil;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.DDResource;
import com.meituan.met.mercury.load.core.LoadCallback;
import com.meituan.met.mercury.load.core.Loader;
import com.meituan.met.mercury.load.core.LoaderFactory;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public final class DDManager {

    /**
     * The holder class creates the singleton on first access, so the constructor runs once.
     */
    public static final class SingletonHolder {
        public static DDManager instance = new DDManager();
    }

    /**
     * A single worker thread runs unzipping and JSON parsing off the loader callback thread, one
     * resource at a time.
     */
    private ExecutorService executor;
    /**
     * This may be null when the factory returns no loader, and requestResource then does nothing.
     */
    private Loader resourceLoader;
    private ScheduledExecutorService scheduler;
    /**
     * Holds the pending delayed fetch so that a repeated call can cancel it.
     */
    private ScheduledFuture<?> scheduledFetch = null;
    /**
     * Static and volatile because the executor thread writes it while getRequested reads it from
     * other threads.
     */
    private volatile static boolean requested = false;
    // 是否允许发起请求，设置 flag = false
    private volatile static boolean requestAllowed = true;

    private DDManager() {
        resourceLoader = LoaderFactory.getLoader("lxdd");
        if (resourceLoader != null) {
            // 设置debug环境
            resourceLoader.setDebug(LXAppUtils.isAppDebuggable(Statistics.getContext()));
        }

        executor = Jarvis.newSingleThreadExecutor("lx_dd");
        scheduler = Jarvis.newScheduledThreadPool("Statistics-fetch-bundle-Schedule", 1);
    }

    public static DDManager getInstance() {
        return SingletonHolder.instance;
    }

    public static boolean getRequested() {
        return requested;
    }

    /**
     * 启动 8s 定时器，超时后拉取 DD 资源；请求完成后不再发起 DD 请求
     */
    public final void scheduleBundleFetch(final Context context, final String unionId) {
        // Each guard returns before anything is scheduled, and an empty unionId could never match
        // a list entry.
        if (TextUtils.isEmpty(unionId)) {
            LogUtil.log("DDManager handleOnlineError() unionId is empty");
            return;
        }
        if (!ProcessUtils.isMainProcess(context)) {
            LogUtil.log("DDManager is not main process, don't request!");
            return;
        }
        if (!requestAllowed) {
            LogUtil.log("handleImmediate() DDManager handleOnlineError() don't request DD, has already requested");
            return;
        }
        LogUtil.log("DDManager handleNoNativeError");
        // Cancelling the pending task restarts the wait, so calls 3 s apart fire once, 8 s after
        // the last call, using that call's context and unionId.
        if (scheduledFetch != null && !scheduledFetch.isCancelled()) {
            scheduledFetch.cancel(true);
        }
        scheduledFetch = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.log("DDManager fetch bundle");
                    // Exceptions from starting the load are caught here and dropped.
                    requestResource(DDManager.this, context, unionId);
                } catch (Exception ignore) {
                }
            }
        }, 8000L, TimeUnit.MILLISECONDS);
    }

    // 拉取devices资源文件
    public static void requestResource(final DDManager manager, final Context context, final String unionId) {
        BgTrafficTrace channelManager = StatisticsDelegate.getInstance().getChannelManager();
        if (channelManager == null) return;
        Map<String, String> env = channelManager.getEnvMap();
        // Without an app name no key can be built, so nothing loads and requestAllowed stays true.
        if (env == null || TextUtils.isEmpty(env.get("appnm"))) {
            return;
        }
        // For appnm "demo" the key is "lxdd_report_immediate_devices_android_demo".
        final String key = "lxdd_report_immediate_devices_android_" + env.get("appnm");
        Loader resourceLoader = manager.resourceLoader;
        if (resourceLoader == null) return;
        resourceLoader.loadResource(key, DDLoadStrategy.NET_ONLY, new LoadCallback() {
            @Override
            public void onSuccess(@Nullable DDResource ddResource) {
                // A null resource returns before disableRequests, so later scheduleBundleFetch
                // calls are still allowed.
                if (ddResource == null) return;
                DDManager.disableRequests(false);
                try {
                    processResource(manager, context, ddResource, unionId, key);
                } catch (Exception e) {
                    LogUtil.log("DDManager handleOnlineError() loadResource crash:" + e);
                }
            }

            @Override
            public void onFail(Exception e) {
                // A failure also blocks further requests, so later scheduleBundleFetch calls do
                // not retry.
                DDManager.disableRequests(false);
            }
        });
    }


    /**
     * DD 资源下载成功后，执行，file解压，content 提取
     */
    public static void processResource(final DDManager manager, final Context context, final DDResource ddResource,
                                       final String unionId, String key) {
        ExecutorService executor = manager.executor;
        if (executor == null) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = ddResource.getLocalPath();
                    if (TextUtils.isEmpty(path)) return;
                    File zipFile = new File(path);
                    // The unzipped result is treated as text holding a JSON array of device ids.
                    String file = LXAppUtils.unzipFile(zipFile);
                    if (TextUtils.isEmpty(file)) return; // 设备表为空

                    if (!TextUtils.isEmpty(unionId)) {
                        JSONArray jsonArray = new JSONArray(file);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Elements are compared with equals, so only string entries can match;
                            // for ["a","b"] and unionId "b", the flag is set at index 1 and the
                            // loop stops.
                            if (unionId.equals(jsonArray.get(i))) {
                                // 包含当前设备
                                DDManager.markRequested(true);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }
    // 设置已经请求过
    public static boolean markRequested(boolean flag) {
        // The flag argument is not read, and the call always sets requested to true.
        requested = true;
        return true;
    }

    // 后续不再允许发起请求
    public static boolean disableRequests(boolean flag) {
        // The argument is not read: any call clears requestAllowed, and nothing here sets it back
        // to true.
        requestAllowed = false;
        return false;
    }
}
