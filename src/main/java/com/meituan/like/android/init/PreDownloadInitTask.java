/*
 * Starts the resource pre-download manager with a config read from the app's parameter groups: the
 * device uuid, the numeric app id as text, the build channel and the debug flag. Sampling is fixed
 * at 1, preloading is on and at most MAX_CONCURRENCY downloads are allowed together. The two URL
 * maps are owned by this task, and every call to their getters returns the same instance.
 */
package com.meituan.like.android.init;

import android.app.Application;

import com.meituan.android.aurora.AuroraTask;
import android.content.Context;

import com.meituan.android.mmpaas.MmpaasParams;
import com.sankuai.meituan.predownload.impl.PreDownloadConfig;
import com.sankuai.meituan.predownload.impl.mvc.PreDownloadManager;

import java.util.HashMap;

/**
 * 资源预下载。
 */
public class PreDownloadInitTask extends AuroraTask {

    private static final int MAX_CONCURRENCY = 2;

    /**
     * Handed to the manager through getPendingUrls, and nothing else in this class reads or writes
     * it.
     */
    private final HashMap<String, Boolean> pendingUrls = new HashMap<>();
    private final HashMap<String, Boolean> preloadedUrls = new HashMap<>();

    @Override
    public void execute(Application application) {
        PreDownloadManager.PreDownloadManagerHolder.getInstance().initialize(new PreDownloadConfig() {
            @Override
            public String getUUID() {
                return MmpaasParams.INSTANCE.group("device").get("uuid", "");
            }

            @Override
            public String getAppId() {
                // catAppId is read with an int default of 0 and turned into text, so a missing id
                // becomes "0".
                return String.valueOf(MmpaasParams.INSTANCE.group("service").get("catAppId", 0));
            }

            @Override
            public String getChannel() {
                return MmpaasParams.INSTANCE.group("build").get("channel", "");
            }

            @Override
            public boolean isDebug() {
                return MmpaasParams.INSTANCE.group("build").get("debug", Boolean.FALSE);
            }

            @Override
            public double getSampleRate() {
                return 1;
            }

            @Override
            public HashMap<String, Boolean> getPendingUrls() {
                return pendingUrls;
            }

            @Override
            public HashMap<String, Boolean> getPreloadedUrls() {
                return preloadedUrls;
            }

            @Override
            public int getMaxConcurrency() {
                return MAX_CONCURRENCY;
            }

            @Override
            public Context getContext() {
                return application;
            }

            @Override
            public boolean isPreloadEnabled() {
                return true;
            }
        });
    }
}
