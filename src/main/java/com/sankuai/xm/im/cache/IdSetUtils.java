/*
 * Helpers that turn primitive id arrays into sets of decimal strings and join the non-empty built
 * text of several SqlCondition objects with a separator.
 */
package com.sankuai.xm.im.cache;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class IdSetUtils {

    /**
     * Returns a new mutable set, empty for null or empty input; duplicates collapse, so {3, 3, 7}
     * gives {"3", "7"}.
     */
    public static Set<String> intsToStrings(int... array) {
        Set<String> strings = new HashSet<>();
        if (array != null && array.length > 0) {
            for (int e : array) {
                strings.add(e + "");
            }
        }
        return strings;
    }

    // A value of -1 means "all", so an empty set is returned.
    public static Set<String> shortsToStrings(short... array) {
        Set<String> strings = new HashSet<>();
        if (array != null && array.length > 0) {
            for (int e : array) {
                // Values are checked in array order, so for {2, -1} the "2" already added is
                // discarded by clear() and the result is empty.
                if (e == -1) {
                    strings.clear();
                    return strings;
                } else {
                    strings.add(e + "");
                }
            }
        }
        return strings;
    }

    public static String joinNonEmpty(String separator, SqlCondition... cons) {
        StringBuilder result = new StringBuilder();
        if (!CollectionUtils.isEmptyArray(cons)) {
            for (SqlCondition c : cons) {
                if (c != null) {
                    String s = c.build();
                    if (!StringUtils.isEmpty(s)) {
                        // The separator goes only between kept pieces, and null conditions or
                        // empty builds are skipped, so "a", "", "b" joined with " AND " gives "a
                        // AND b".
                        if (!result.toString().isEmpty()) {
                            result.append(separator);
                        }
                        result.append(s);
                    }
                }
            }
        }
        return result.toString();
    }

}
