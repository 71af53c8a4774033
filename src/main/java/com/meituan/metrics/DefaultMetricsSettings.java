package com.meituan.metrics;

/**
 * Default metrics settings, used until the app sets its own: enabled, uploading, no app version or
 * device id known.
 */
public class DefaultMetricsSettings implements MetricsSettings {
    private volatile boolean uploadEnabled = true;

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getAppVersion() {
        return "";
    }

    @Override
    public String getDeviceId() {
        return "";
    }

    @Override
    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
    }

    @Override
    public boolean isUploadEnabled() {
        return uploadEnabled;
    }
}
