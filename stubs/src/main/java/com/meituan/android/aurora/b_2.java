package com.meituan.android.aurora;

/** Stand-in for the maker's startup SDK (obfuscated name): e() is the launch tracker, p(step) records a launch step. */
public final class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private volatile int step;

    private b_2() {
    }

    public static b_2 e() {
        return INSTANCE;
    }

    public void p(int step) {
        this.step = step;
    }
}
