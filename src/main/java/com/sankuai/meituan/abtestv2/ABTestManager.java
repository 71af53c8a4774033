package com.sankuai.meituan.abtestv2;

import android.content.Context;

import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;

/**
 * The AB test client: the experiment group and strategy the device was put in for a key. The groups come from the AB
 * platform; no AB server answers in this app, so the device is in no experiment and every lookup finds nothing, and
 * callers keep their defaults.
 */
public class ABTestManager {

    public static volatile ABTestManager instance;

    public static ABTestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ABTestManager.class) {
                if (instance == null) {
                    instance = new ABTestManager();
                }
            }
        }
        return instance;
    }

    public ABTestStrategy getStrategy(String key) {
        return null;
    }

    public String getGroup(String key) {
        return null;
    }
}
