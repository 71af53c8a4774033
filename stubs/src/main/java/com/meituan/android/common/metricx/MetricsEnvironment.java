// Stand-in for the maker's metrics base SDK (metricx): holds the app environment (AppEnvironment) the metrics and crash
// reporters read their app, version, user and token from. No metrics backend is reached.
package com.meituan.android.common.metricx;

public class MetricsEnvironment {
    private static final MetricsEnvironment INSTANCE = new MetricsEnvironment();

    private volatile AppEnvironment env;

    public static MetricsEnvironment getInstance() {
        return INSTANCE;
    }

    public void setAppEnvironment(AppEnvironment env) {
        this.env = env;
    }

    /**
     * The app environment: apk hash, app name, app version, build version, channel, city id, token, user id, uuid and
     * version code.
     */
    public abstract static class AppEnvironment {
        public abstract String getApkHash();

        public abstract String getAppName();

        public abstract String getAppVersion();

        public abstract String getBuildVersion();

        public abstract String getChannel();

        public abstract long getCityId();

        public abstract String getToken();

        public abstract String getUserId();

        public abstract String getUuid();

        public abstract long getVersionCode();
    }
}
