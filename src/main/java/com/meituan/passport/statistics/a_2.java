package com.meituan.passport.statistics;

/**
 * Resets LoginReport's one-shot prelogin report when the home page goes away, so the next
 * session reports its first prelogin again.
 */
public class a_2 {

    public static void a() {
        LoginReport.resetPreLoginReport();
    }
}
