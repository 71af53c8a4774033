package com.sankuai.xm.base.util;

/**
 * The short names that older callers use for {@link StringUtils}.
 */
public class o extends StringUtils {
    /**
     * True when s holds text.
     */
    public static boolean r(CharSequence s) {
        return !isEmpty(s);
    }
}
