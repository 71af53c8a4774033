package com.meituan.msc.lib.interfaces;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.msc.modules.reporter.MSCLogger;

/**
 * A Horn config key held as configClass: the cached value (or the defaults) from the start, then
 * each value Horn delivers (onHornConfigChanged).
 */
public class BaseHornConfig<Config> {
    public final String hornKey;
    public final Class<Config> configClass;
    public Config config;
    public String rawConfig;

    public BaseHornConfig(String hornKey, Class<Config> configClass) {
        this.hornKey = hornKey;
        this.configClass = configClass;
        this.config = parseConfig(Horn.accessCache(hornKey));
        Horn.register(hornKey, new HornCallback() {
            @Override
            public void onChanged(boolean success, String result) {
                if (success) {
                    onHornConfigChanged(result);
                }
            }
        });
    }

    public void onHornConfigChanged(String str) {
        MSCLogger.i("BaseHornConfig", hornKey, str);
        rawConfig = str;
        // An empty payload keeps the config in place.
        if (!TextUtils.isEmpty(str)) {
            config = parseConfig(str);
        }
    }

    public Config getCurrentConfig() {
        return config;
    }

    /**
     * The config in str (JSON); the defaults of configClass when str is empty or unreadable.
     */
    public Config parseConfig(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                Config parsed = new Gson().fromJson(str, configClass);
                if (parsed != null) {
                    return parsed;
                }
            } catch (RuntimeException e) {
                MSCLogger.e("BaseHornConfig", hornKey, "parse failed", e);
            }
        }
        try {
            return configClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
