/*
 * Defines the start and exit callbacks, keyed by renderer id, that PageConfigBase uses to pin and
 * release per-page snapshots.
 */
package com.meituan.msc.modules.page.render.config;

public interface PageLifecycleListener {
    void onPageExit(int rendererId);

    void onPageStart(int rendererId);
}
