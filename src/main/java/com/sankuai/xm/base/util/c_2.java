package com.sankuai.xm.base.util;

import java.util.Collection;

/**
 * The short names that older callers use for {@link CollectionUtils}.
 */
public class c_2 extends CollectionUtils {
    public static boolean g(Collection<?> collection) {
        return isEmpty(collection);
    }

    public static int e(Collection<?> collection) {
        return sizeOf(collection);
    }
}
