/*
 * Lazily created singleton that holds the Application, the MetricsSettings callback and an
 * initialized flag. Both getters print a warning to standard out when initialized is false or the
 * value is null, yet still return the value, so getApplication can return null.
 */
package com.meituan.metrics;

import android.app.Application;

public class MetricsRuntime {

    public Application application;
    /**
     * Defaults to an empty DefaultMetricsSettings, so getCallback returns a non-null value even before
     * setup.
     */
    public MetricsSettings callback = new DefaultMetricsSettings() {

    };
    public boolean initialized;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed runtime
     * to other threads.
     */
    public volatile static MetricsRuntime instance;

    public static MetricsRuntime getInstance() {
        if (instance == null) {
            synchronized (MetricsRuntime.class) {
                if (instance == null) {
                    instance = new MetricsRuntime();
                }
            }
        }
        return instance;
    }

    public Application getApplication() {
        if (!initialized || application == null) {
            System.out.println("MetricsRuntime Must Init Before application() Is Called!");
        }
        return application;
    }

    public MetricsSettings getCallback() {
        if (!initialized || callback == null) {
            System.out.println("MetricsRuntime Must Init Before callback() Is Called!");
        }
        return callback;
    }
}
