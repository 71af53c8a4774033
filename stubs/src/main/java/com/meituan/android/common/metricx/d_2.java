// Stand-in for the maker's metrics base SDK (metricx): holds the app environment (b_2) the metrics and crash reporters
// read their app, version, user and token from. No metrics backend is reached.
package com.meituan.android.common.metricx;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private volatile b_2 env;

    public static d_2 a() {
        return INSTANCE;
    }

    public void b(b_2 env) {
        this.env = env;
    }

    /**
     * The app environment: apk hash, app name, app version, build version, channel, city id, token, user id, uuid and
     * version code.
     */
    public abstract static class b_2 {
        public abstract String a();

        public abstract String b();

        public abstract String c();

        public abstract String d();

        public abstract String e();

        public abstract long f();

        public abstract String h();

        public abstract String i();

        public abstract String j();

        public abstract long k();
    }
}
