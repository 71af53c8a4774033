/*
 * Holds the settings for a location request, with every default set in the constructor. Each
 * range-checked setter ignores a value outside its accepted range and keeps the previous one. The
 * fields are public, so a direct write skips these checks.
 */
package com.meituan.msi.provider;

import android.text.TextUtils;

public class LocationOptions {
    public enum LocationMode {
        normal, instant_forground, instant_background, timer;
    }

    public enum LocationSource {
        location_api, map;
    }

    public LocationMode mode;
    public int timeout;
    public int maxTimeout;
    public boolean onceLocation;
    public int interval;
    public int distanceFilter;
    public int httpTimeout;
    public String accuracy;
    public boolean needAddress;
    public boolean wifiScan;
    public boolean sensorEnable;
    public String apiKey;
    public String secret;
    public LocationSource source;

    /**
     * Defaults: normal mode, 15000 timeout, 30000 max timeout, 1000 interval and HTTP timeout,
     * distance filter 0, the location_api source, and every boolean flag off.
     */
    public LocationOptions() {
        mode = LocationMode.normal;
        timeout = 15000;
        maxTimeout = 30000;
        onceLocation = false;
        interval = 1000;
        distanceFilter = 0;
        httpTimeout = 1000;
        accuracy = "Hight_Accuracy";
        needAddress = false;
        wifiScan = false;
        sensorEnable = false;
        source = LocationSource.location_api;
    }

    public void setOnceLocation(boolean onceLocation) {
        if (onceLocation == this.onceLocation) {
            return;
        }
        this.onceLocation = onceLocation;
    }

    public void setInterval(int interval) {
        // Zero or a negative number is ignored. For example, setInterval(0) keeps 1000.
        if (interval <= 0) {
            return;
        }
        this.interval = interval;
    }

    public void setAccuracy(String accuracy) {
        // Both null and "" are ignored, so accuracy is never cleared through this setter.
        if (TextUtils.isEmpty(accuracy)) {
            return;
        }
        this.accuracy = accuracy;
    }

    public void setMaxTimeout(int maxTimeout) {
        if (maxTimeout <= 0) {
            return;
        }
        this.maxTimeout = maxTimeout;
    }


    public void setHttpTimeout(int httpTimeout) {
        if (httpTimeout <= 0) {
            return;
        }
        this.httpTimeout = httpTimeout;
    }

    public void setSensorEnable(boolean sensorEnable) {
        this.sensorEnable = sensorEnable;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setDistanceFilter(int distanceFilter) {
        // Unlike the timeout setters, zero is accepted here; only negative values are ignored.
        if (distanceFilter < 0) {
            return;
        }
        this.distanceFilter = distanceFilter;
    }

    public void setTimeout(int timeout) {
        if (timeout <= 0) {
            return;
        }
        this.timeout = timeout;
    }

    public void setWifiScan(boolean wifiScan) {
        this.wifiScan = wifiScan;
    }
}
