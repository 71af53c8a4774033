package com.meituan.metrics.config;

import com.meituan.metrics.b_2;

/**
 * The app's metrics config: a name (b), four collection switches (r, s, u, w) and the session
 * source (i).
 */
public abstract class a_2 {
    public abstract String b();

    public abstract boolean r();

    public abstract boolean s();

    public abstract boolean u();

    public abstract boolean w();

    public abstract b_2.b_3 i();
}
