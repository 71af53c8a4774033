// Stand-in for the maker's Skyeye business monitor (reports business events to its monitoring server): reports
// are kept in memory (the latest ones) and written to logcat.
package com.sankuai.meituan.skyeye.library.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SkyeyeMonitor {

    private static final SkyeyeMonitor INSTANCE = new SkyeyeMonitor();
    private static final int KEPT = 50;

    private final List<String> reports = new ArrayList<>();

    public static SkyeyeMonitor getInstance() {
        return INSTANCE;
    }

    public void report(String business, String module, String type, Map<String, Object> extra) {
        String line = business + "/" + module + "/" + type + " " + extra;
        Log.i("Skyeye", line);
        synchronized (reports) {
            reports.add(line);
            if (reports.size() > KEPT) {
                reports.remove(0);
            }
        }
    }

    public List<String> getReports() {
        synchronized (reports) {
            return Collections.unmodifiableList(new ArrayList<>(reports));
        }
    }
}
