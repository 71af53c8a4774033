// Stand-in for the talmetia config registry (com.meituan.android.talmetia.config): typed values by area and key,
// as the app's mmpaas parameters hold them (area "build" carries "debug").
package com.meituan.android.talmetia.config;

import com.meituan.android.mmpaas.MmpaasParams;

public final class ConfigRegistry {

    private ConfigRegistry() {
    }

    public static Config getConfig(String area) {
        return new Config(area);
    }

    public static final class Config {
        private final String area;

        Config(String area) {
            this.area = area;
        }

        public Boolean get(String key, boolean defaultValue) {
            Object value = MmpaasParams.INSTANCE.group(area).get(key, defaultValue);
            return value instanceof Boolean ? (Boolean) value : Boolean.valueOf(defaultValue);
        }
    }
}
