package com.meituan.msc.lib.interfaces;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.msc.modules.reporter.MSCLogger;

/**
 * A config group of the Horn config service, parsed into configClass. Subclasses decide what an
 * update (onUpdate with the group's raw JSON) changes.
 */
public abstract class HornConfig<Config> {
    public final String group;
    public final Class<? extends Config> configClass;
    public final boolean horn;
    public Config config;

    public HornConfig(String group, Class<? extends Config> configClass, boolean horn) {
        this.group = group;
        this.configClass = configClass;
        this.horn = horn;
    }

    public String getHornKey() {
        return group;
    }

    /**
     * The config in key (JSON); the defaults of configClass when key is empty or unreadable.
     */
    public Config parseConfig(String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                Config parsed = new Gson().fromJson(key, configClass);
                if (parsed != null) {
                    return parsed;
                }
            } catch (RuntimeException e) {
                MSCLogger.e("HornConfig", group, "parse failed", e);
            }
        }
        try {
            return configClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public abstract void onUpdate(String key);
}
