// Stand-in for the maker's memory monitor (KOOM): a heap dump request is logged; no heap is dumped or uploaded.
package com.meituan.android.common.metricx.koom;

import android.util.Log;

public class Koom {
    private static final Koom INSTANCE = new Koom();

    public static Koom getInstance() {
        return INSTANCE;
    }

    public void dumpHprofData(String reason) {
        Log.i("Koom", "heap dump asked for: " + reason);
    }
}
