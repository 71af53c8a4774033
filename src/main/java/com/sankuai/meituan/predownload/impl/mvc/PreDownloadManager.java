/*
 * Starts pre-download and wires it into the app. initialize configures PreDownloadManager2 and
 * stops there if the feature is off. Otherwise it starts the manager, installs the instrumentation
 * hook, registers foreground/background callbacks and marks it running. In the main process it
 * then requests the bean list and runs queued tasks; in debug mode this waits for the horn
 * listener callback. Coming to the foreground starts the timed refresh, and going to the
 * background stops it and preloads homepage items on the executor.
 */
package com.sankuai.meituan.predownload.impl.mvc;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.aurora.ActivitySwitchCallbacks;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.arbiter.hook.ArbiterHook;
import com.sankuai.meituan.predownload.impl.PreDownloadBean;
import com.sankuai.meituan.predownload.impl.PreDownloadCallback;
import com.sankuai.meituan.predownload.impl.PreDownloadConfig;
import com.sankuai.meituan.predownload.impl.PreDownloadInstrumentation;
import com.sankuai.meituan.predownload.impl.util.PreDownloadDispatch;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class PreDownloadManager {

    /**
     * Set only after the feature check passes; initIfMainProcess reads it to test the process.
     */
    public Context appContext;

    public void initialize(PreDownloadConfig config) {
        // 初始化配置
        PreDownloadManager2.getInstance().init(config);
        // When the feature is off, no hook or callback is registered and appContext stays null.
        if (!PreDownloadManager2.getInstance().isFeatureEnabled()) {
            return;
        }
        PreDownloadManager2.getInstance().start();
        this.appContext = config.getContext();
        // 注册Instrumentation
        ArbiterHook.addMTInstrumentation(PreDownloadInstrumentation.getInstance());
        // 注册activity生命周期
        registerLifecycleCallbacks((Application) this.appContext.getApplicationContext());
        PreDownloadManager2.getInstance().setRunning(true);

        // In debug mode, main-process start-up is deferred until the horn listener reports
        // success; otherwise it runs immediately.
        if (PreDownloadManager2.getInstance().isDebugMode()) {
            PreDownloadManager2.getInstance().registerHornListener(new PreDownloadCallback<Void>() {
                @Override
                public void onSuccess(Void ignore) {
                    initIfMainProcess();
                }
            });
        } else {
            initIfMainProcess();
        }
    }

    public final void initIfMainProcess() {
        if (ProcessUtils.isMainProcess(appContext)) {
            requestColdStart();
            // 执行队列中等待的任务
            drainPendingTasks();
        }
    }

    public final void drainPendingTasks() {
        LinkedBlockingQueue<Runnable> taskQueue = PreDownloadManager2.getInstance().getTaskQueue();
        // Tasks run one by one on the calling thread until the queue is empty, including any added
        // while draining.
        while (!taskQueue.isEmpty()) {
            Runnable r = taskQueue.poll();
            r.run();
        }
    }

    public final void preloadHomepageItems() {
        // isEnabled serves as a new-data flag. It is cleared at the end, so homepage items are
        // dispatched once for each time it is set.
        boolean isNewData = PreDownloadManager2.getInstance().isEnabled();
        if (PreDownloadManager2.getInstance().isDebugMode()) {
            System.out.println("pre_download_impl>>> " + "获取数据状态: " + ("isNewData" + isNewData));
        }
        if (!isNewData) return;

        List<PreDownloadBean> dBeans = PreDownloadManager2.getInstance().getBeans();

        if (CollectionUtils.isEmpty(dBeans)) {
            if (PreDownloadManager2.getInstance().isDebugMode()) {
                System.out.println("pre_download_impl>>> " + "获取预下载列表数据为空");
            }
            return;
        }

        for (int i = 0; i < dBeans.size(); i++) {
            PreDownloadBean preDownloadBean = dBeans.get(i);
            // Only non-null beans whose preloadType is exactly "homepage" are dispatched here; the
            // rest wait for a matching intent.
            if (preDownloadBean != null
                    && !TextUtils.isEmpty(preDownloadBean.preloadType)
                    && preDownloadBean.preloadType.equals("homepage")) {
                PreDownloadDispatch.preDownloadByChannel("homepage", preDownloadBean, "", null);

                PreDownloadDispatch.preDownloadDDD("homepage", preDownloadBean, null);
            }

        }

        // 处理完首页数据后 置为false
        PreDownloadManager2.getInstance().setEnabled(false);
    }

    public final void requestColdStart() {
        // A null or empty bean list counts as a cold start.
        boolean coldStart = CollectionUtils.isEmpty(PreDownloadManager2.getInstance().getBeans());

        if (coldStart) {
            // 本地无数据 拉取远端列表
            if (PreDownloadManager2.getInstance().isDebugMode()) {
                System.out.println("pre_download_impl>>> " + "数据为空 进行冷启请求");
            }
            // On a cold start there is nothing local to preload, so the homepage pass waits for
            // the remote list. Otherwise the list is refreshed without a callback and the homepage
            // pass uses the beans already stored.
            PreDownloadManager2.getInstance().requestPreDownloadList(new PreDownloadCallback<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    preloadHomepageItems();
                }
            });
        } else {
            // 拉取远端列表
            PreDownloadManager2.getInstance().requestPreDownloadList(null);

            preloadHomepageItems();

            if (PreDownloadManager2.getInstance().isDebugMode()) {
                System.out.println("pre_download_impl>>> " + "冷启请求sp数据不为空");
            }
        }
    }

    public final void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivitySwitchCallbacks() {

            @Override
            public void onForeground() {
                // 开启定时刷新
                PreDownloadManager2.getInstance().startScheduledRefresh();
            }

            @Override
            public void onBackground() {
                // 停止定时刷新
                PreDownloadManager2.getInstance().stopScheduledRefresh();

                // Off the main thread, each background switch retries the homepage pass and, when
                // sampled, reports router-match timing.
                PreDownloadManager2.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        preloadHomepageItems();

                        // 上报路由匹配的耗时统计
                        if (PreDownloadManager2.getInstance().isSampled()) {
                            PreDownloadManager2.getInstance().reportRouterMatchTime();
                        }
                    }
                });
            }
        });
    }

    public static class PreDownloadManagerHolder {
        public static final PreDownloadManager INSTANCE = new PreDownloadManager();

        public static PreDownloadManager getInstance() {
            return INSTANCE;
        }
    }

    public static PreDownloadManager getInstance() {
        return PreDownloadManagerHolder.getInstance();
    }

    public PreDownloadManager() {
    }
}
