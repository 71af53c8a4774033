/*
 * Declares the settings that pre-download reads: identity, channel, debug flag, sampling rate, URL
 * bookkeeping maps, concurrency limit and on/off switches. Optional settings have defaults, and
 * isFeatureEnabled falls back to isPreloadEnabled.
 */
package com.sankuai.meituan.predownload.impl;

import android.content.Context;

import java.util.HashMap;

/**
 * 预下载使用的配置
 */
public interface PreDownloadConfig {

    /**
     * 获取应用唯一id
     * @return uuid
     */
    public String getUUID();

    /**
     * 获取appId
     *
     * @return appId
     */
    public String getAppId();

    /**
     * 获取渠道名称
     *
     * @return channelName
     */
    public String getChannel();

    /**
     * 获取Debug标识
     */
    public boolean isDebug();

    /**
     * 获取采样率
     */
    public double getSampleRate();

    /**
     * 获取pending urls
     */
    public HashMap<String, Boolean> getPendingUrls();

    /**
     * 获取已预下载过的url
     */
    public HashMap<String, Boolean> getPreloadedUrls();

    /**
     * 获取最大并发数
     */
    public int getMaxConcurrency();

    /**
     * 获取context参数
     */
    public Context getContext();

    /**
     * 预下载功能开关
     */
    public boolean isPreloadEnabled();

    /**
     * 各引擎的开关，显式为false的渠道不下载
     */
    default HashMap<String, Boolean> getHostMap() {
        // An empty map has no engine set explicitly to false, so by this rule no channel is
        // excluded.
        return new HashMap<>();
    }

    /**
     * 定时刷新预下载列表的间隔（毫秒）
     */
    default int getRefreshInterval() {
        // 10 * 60 * 1000 = 600000 ms, so the list is refreshed every ten minutes unless this is
        // overridden.
        return 10 * 60 * 1000;
    }

    /**
     * 统计命中率的来源
     */
    default HashMap<String, Boolean> getSourceMap() {
        return new HashMap<>();
    }

    /**
     * 预下载功能是否启用，即预下载开关
     */
    default boolean isFeatureEnabled() {
        // Implementers only need to override this when the feature switch should differ from
        // isPreloadEnabled.
        return isPreloadEnabled();
    }
}
