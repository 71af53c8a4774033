// Stand-in for the maker's dynamic resource delivery SDK (Mercury DDD): collection helpers.
package com.meituan.met.mercury.load.utils;

import java.util.Collection;
import java.util.Map;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isMapEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
