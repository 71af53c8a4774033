package com.sankuai.xm.im.utils;

/**
 * The short names that older callers use for {@link IMLog}.
 */
public class a_2 extends IMLog {
    public static void a(String msg) {
        info(msg);
    }
}
