/*
 * Lazily created singleton for a realtime render config group, where each update replaces the
 * current config through SimpleConfigBase. Its Config class declares no fields, so parsed configs
 * expose no switches.
 */
package com.meituan.msc.modules.page.render.config;

import androidx.annotation.Keep;

public class MSCRenderRealtimeConfig extends SimpleConfigBase<MSCRenderRealtimeConfig.Config> {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * object.
     */
    public volatile static MSCRenderRealtimeConfig instance;

    public MSCRenderRealtimeConfig() {
        super("msc_render_realtime_android", MSCRenderRealtimeConfig.Config.class);
    }

    public static MSCRenderRealtimeConfig getInstance() {
        if (instance == null) {
            synchronized (MSCRenderRealtimeConfig.class) {
                if (instance == null) {
                    instance = new MSCRenderRealtimeConfig();
                }
            }
        }
        return instance;
    }

    @Keep
    public static class Config {
    }
}
