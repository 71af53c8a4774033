// Stand-in for the maker's common utils (com.sankuai.common.utils): collection checks.
package com.sankuai.common.utils;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
