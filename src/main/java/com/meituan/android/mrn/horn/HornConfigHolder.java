/*
 * Holds the active HornConfig, which starts as DefaultHornConfig. setCurrent rejects null with
 * IllegalArgumentException.
 */
package com.meituan.android.mrn.horn;

public class HornConfigHolder {

    public static HornConfig current = DefaultHornConfig.getInstance();

    public static void setCurrent(HornConfig config) {
        if (config == null) throw new IllegalArgumentException();

        current = config;
    }

    public static HornConfig getCurrent() {
        return current;
    }

}
