/*
 * Holds the page-level render switches of one config group, which callers read by renderer id
 * through static accessors on a lazily created singleton. Each accessor goes through getConfig,
 * which pins a parsed Config to a renderer when its page starts, so a config pushed later does not
 * change a page that is already running. When update reporting is enabled, onUpdate queues a
 * record of the newly pushed pageConfigVersion. flushUpdateCounts later drains that queue into the
 * engine's reporter, sending one metric per queued update.
 */
package com.meituan.msc.modules.page.render.config;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.msc.modules.engine.Engine;
import com.meituan.msc.modules.page.render.MSCRenderReportsConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MSCRenderPageConfig extends PageConfigBase<MSCRenderPageConfig.Config> {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed object
     * to other threads.
     */
    public volatile static MSCRenderPageConfig instance;

    public MSCRenderPageConfig() {
        super("msc_render_page_android", MSCRenderPageConfig.Config.class);

    }

    public static boolean isTraverseChildVisible(int appId) {
        // The int argument is passed to getConfig, which uses it as the renderer id key like the
        // other accessors.
        return getInstance().getConfig(appId).enableTraverseChildVisiable;
    }

    public static MSCRenderPageConfig getInstance() {
        if (instance == null) {
            synchronized (MSCRenderPageConfig.class) {
                if (instance == null) {
                    instance = new MSCRenderPageConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called with an engine that has a reporter; each queued map becomes one count of 1.0
     * sent with that map as its tags.
     */
    public void flushUpdateCounts(Engine engine) {
        Map<String, Object> pendingUpdate;
        // The queue is concurrent, so onUpdate may keep adding while this loop runs; any record
        // that poll reaches before the queue is empty is sent in the same call, and anything added
        // after that waits for the next flush.
        while ((pendingUpdate = this.pendingUpdates.poll()) != null) {
            engine.getReporter()
                    .record("msc.page.config.update.count")
                    .value(1.0)
                    .tags(pendingUpdate)
                    .send();
        }
    }

    @Override
    public void onUpdate(String key) {
        // The superclass stores the key as latestKey and parses the first config if none exists,
        // so pages started from now on pick up this key.
        super.onUpdate(key);
        // 记录配置版本变更，待 flushUpdateCounts 时上报
        if (MSCRenderReportsConfig.isPageConfigUpdateReportEnabled()) {
            Map<String, Object> updateInfo = new HashMap<>();
            updateInfo.put("hornKey", getHornKey());
            updateInfo.put("config", "pageConfigVersion");
            // Parses the key again only to read its version; this is the newly pushed value, which
            // can differ from the snapshot pinned to pages that are already running.
            updateInfo.put("configValue", parseConfig(key).pageConfigVersion);
            updateInfo.put("timestamp", System.currentTimeMillis());
            pendingUpdates.add(updateInfo);
        }
    }

    public static boolean isLeafTextOptimizeEnabled(int rendererId) {
        return getInstance().getConfig(rendererId).leafTextOptimizeLEnable;
    }

    /**
     * 获取页面配置的版本号
     */
    public static String getPageConfigVersion(int rendererId) {
        return getInstance().getConfig(rendererId).pageConfigVersion;
    }

    public static boolean isShrinkGif(int rendererId) {
        return getInstance().getConfig(rendererId).shrinkGif;
    }

    public static boolean isAllowWidgetCommandNoCache(int rendererId) {
        return getInstance().getConfig(rendererId).allowWidgetCommandNoCache;
    }

    public static boolean isDisableDuplicateFixUpdate(int rendererId) {
        return getInstance().getConfig(rendererId).disableDuplicateFixUpdate;
    }

    /**
     * 是否开启文本组件 inline 优化
     */
    public static boolean isTextInlineEnabled(int rendererId, String pagePath) {
        // A null or empty path is never enabled, even when the list contains "allPath".
        if (TextUtils.isEmpty(pagePath)) {
            return false;
        }

        List<String> enablePagePaths = getInstance().getConfig(rendererId).enableTextInlinePagePaths;
        // A null list disables the feature for every page.
        if (enablePagePaths == null) {
            return false;
        }

        // The literal entry "allPath" enables every non-empty path before any prefix check runs.
        if (enablePagePaths.contains("allPath")) {
            return true;
        }

        for (String enablePagePath : enablePagePaths) {
            // Entries match as prefixes, so the default entry
            // "/sub-packages/channel/global-search/index" also enables
            // "/sub-packages/channel/global-search/index?x=1".
            if (pagePath.startsWith(enablePagePath)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageOOMFixEnabled(int rendererId) {
        return getInstance().getConfig(rendererId).enableImageOOMFix;
    }

    public static boolean isNestedFilterEnabled(int rendererId) {
        return getInstance().getConfig(rendererId).enableNestedFilter;
    }

    public static boolean isNestedScrollMaxOffsetEnabled(int rendererId) {
        return getInstance().getConfig(rendererId).enableNestedScrollMaxOffset;
    }

    public static boolean isSwiperReportMessageEnabled(int rendererId) {
        return getInstance().getConfig(rendererId).enableSwiperReportMessage;
    }

    /**
     * 是否开启 swiper 动画时长修复
     */
    public static boolean isSwiperDurationFixEnabled(int rendererId) {
        return getInstance().getConfig(rendererId).enableSwiperDurationFix;
    }

    /**
     * 是否开启 swiper 白屏修复
     */
    public static boolean isSwiperWhiteScreenFixEnabled(int rendererId) {
        return getInstance().getConfig(rendererId).enableSwiperWhiteScreenFix;
    }

    /**
     * Unlike isTextInlineEnabled, this needs an exact match: appId and path are joined by
     * buildPagePath and the whole string is looked up. For example, appId "a1" with "/p" matches
     * only the entry "msc?appid=a1&path=" plus the formatted "/p".
     */
    public static boolean isRListScrollEventEnabled(int rendererId, String appId, String pagePath) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pagePath)) {
            return false;
        }
        List<String> pageWhiteList = getInstance().getConfig(rendererId).enableRListScrollEventList;
        if (pageWhiteList == null) {
            return false;
        }

        String key = buildPagePath(appId, pagePath);
        return pageWhiteList.contains(key);
    }

    @Keep
    public static class Config {
        public boolean enableNestedScrollMaxOffset = true;
        public boolean enableNestedFilter = true;
        public boolean enableTraverseChildVisiable = true;
        public boolean enableSwiperWhiteScreenFix = true;
        public boolean enableSwiperReportMessage = true;
        public boolean enableSwiperDurationFix = true;
        public boolean enableImageOOMFix = true;
        public boolean disableDuplicateFixUpdate = true;
        public boolean shrinkGif = false;
        /**
         * onUpdate reports this field as configValue, and getPageConfigVersion returns the copy
         * pinned for a renderer.
         */
        public String pageConfigVersion = "12.20.400";
        public boolean leafTextOptimizeLEnable = true;
        public boolean enableMSIViewEventFix = true;
        /**
         * Entries are path prefixes checked by isTextInlineEnabled; Arrays.asList gives a
         * fixed-size list that cannot grow.
         */
        public List<String> enableTextInlinePagePaths = Arrays.asList(
                "/sub-packages/channel/global-search/index",
                "/sub-packages/marketing/store-using-coupon/index"
        );
        /**
         * Each entry must already be in buildPagePath's exact form, because
         * isRListScrollEventEnabled compares whole strings.
         */
        public List<String> enableRListScrollEventList = Arrays.asList(
                "msc?appid=61cbdaae3b504b9b&path=/widget/adult-channel-page/index",
                "msc?appid=61cbdaae3b504b9b&path=/sub-packages/channel/global-search/index",
                "msc?appid=61cbdaae3b504b9b&path=/widget/healthcare-channel-page/index"
        );
        /**
         * 是否允许 widget 命令不缓存
         */
        public boolean allowWidgetCommandNoCache = true;
    }
}
