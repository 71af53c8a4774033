package com.meituan.msi.util;

/**
 * States of an API definition: 0 normal, 1 active (served by its parent's implementation).
 */
public class StateUtils {
    public static final int STATE_ACTIVE = 1;

    public static boolean isActive(int state) {
        return state == STATE_ACTIVE;
    }
}
