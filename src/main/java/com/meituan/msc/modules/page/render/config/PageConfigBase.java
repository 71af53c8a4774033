/*
 * Gives each renderer id its own snapshot of the config. onPageStart parses the latest pushed key
 * and stores the result as active, onPageExit moves that snapshot into an exited cache, and
 * getConfig reads from whichever cache applies. A config pushed after a page has started therefore
 * reaches only pages started later. If getConfig is called before a page has started, it starts
 * the page on the spot, and after the page exits it keeps returning the exited snapshot.
 */
package com.meituan.msc.modules.page.render.config;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.msc.common.utils.KeyValueCache;
import com.meituan.msc.modules.reporter.MSCLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PageConfigBase<Config> extends ConfigBase<Config> implements PageLifecycleListener {

    public final KeyValueCache<String, Config> activeConfigs = new KeyValueCache<>();
    public final KeyValueCache<String, Config> exitedConfigs = new KeyValueCache<>();
    /**
     * Set to true when a page starts and false when it exits; the presence of a key tells
     * getConfig that the page has been seen before.
     */
    public final KeyValueCache<String, Boolean> pageStatus = new KeyValueCache<>();
    /**
     * Subclasses add update records here and drain them from any thread.
     */
    public final ConcurrentLinkedQueue<Map<String, Object>> pendingUpdates = new ConcurrentLinkedQueue<>();
    @Nullable
    public String latestKey = null;

    public PageConfigBase(String group, Class<? extends Config> configClass) {
        super(group, configClass);
    }

    @Override
    public void onPageExit(int rendererId) {
        // Only a page with an active snapshot is moved to the exited state; otherwise the exit is
        // just logged and every cache stays unchanged.
        if (activeConfigs.containsKey(pageKey(rendererId))) {
            exitedConfigs.put(pageKey(rendererId), activeConfigs.get(pageKey(rendererId)));
            pageStatus.put(pageKey(rendererId), false);
            activeConfigs.remove(pageKey(rendererId));
        } else {
            MSCLogger.log("BasePageConfig",
                    "【Page级配置】page 退出，但信息不存在:",
                    rendererId
            );
        }
    }

    @Override
    public void onPageStart(int rendererId) {
        // Until onUpdate supplies a key, the key is read from Horn's cache once and then reused
        // for later page starts.
        if (latestKey == null) {
            latestKey = Horn.accessCache(getHornKey());
        }
        Config packed = parseConfig(latestKey);
        activeConfigs.put(pageKey(rendererId), packed);
        pageStatus.put(pageKey(rendererId), true);
    }

    @Override
    public void onUpdate(String key) {
        latestKey = key;
        // Only the first update sets config; later updates change just latestKey, which the next
        // onPageStart parses.
        if (config == null) {
            config = parseConfig(key);
        }
    }

    public Config getConfig(int rendererId) {
        if (!activeConfigs.containsKey(pageKey(rendererId))) {
            // A page that has already exited gets its last snapshot, not the newest config.
            if (pageStatus.containsKey(pageKey(rendererId))) { // page 退出后获取
                MSCLogger.log("BasePageConfig",
                        "【Page 退出后获取】:",
                        rendererId,
                        "",
                        new Gson().toJson(exitedConfigs.get(pageKey(rendererId))),
                        "\nlatest:",
                        latestKey
                );
                return exitedConfigs.get(pageKey(rendererId));
            } else {
                MSCLogger.log("BasePageConfig",
                        "【Page 启动前获取】:",
                        rendererId
                );
                // Starting the page here pins the current latest config to this id, and a later
                // onPageStart for the same id replaces that snapshot.
                onPageStart(rendererId);
            }
        }

        return activeConfigs.get(pageKey(rendererId));
    }

    /**
     * Keys are the decimal form of the renderer id, so 12 gives "12".
     */
    public static String pageKey(int rendererId) {
        return String.valueOf(rendererId);
    }
}
