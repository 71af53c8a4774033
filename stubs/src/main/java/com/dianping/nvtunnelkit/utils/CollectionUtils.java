// Stand-in for the NV tunnel kit (com.dianping.nvtunnelkit): its collection check.
package com.dianping.nvtunnelkit.utils;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
