package com.meituan.metrics.config;

import com.meituan.metrics.MetricsProviders;

/**
 * The app's metrics config: a name (b), four collection switches (r, s, u, w) and the session
 * source (getSessionProvider).
 */
public abstract class MetricsConfig {
    public abstract String b();

    public abstract boolean r();

    public abstract boolean s();

    public abstract boolean u();

    public abstract boolean w();

    public abstract MetricsProviders.SessionProvider getSessionProvider();
}
