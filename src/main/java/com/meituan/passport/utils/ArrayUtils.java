/*
 * Array and collection helpers: concatenation of typed arrays into a resized copy, and an
 * emptiness test that accepts null.
 */
package com.meituan.passport.utils;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collection;

public class ArrayUtils {

    /**
     * With no extra arrays, the same originArray object is returned. Example: an origin of 2 items
     * plus extras {3 items}, null and {} gives a new array of length 5, with the 3 items copied
     * from index 2; the null and empty extras are skipped.
     */
    public static <T> T[] concatArrays(@NonNull T[] originArray, @NonNull T[]... arrays) {
        if (arrays.length > 0) {
            int newLength = originArray.length;
            int index = originArray.length;
            for (T[] array : arrays) {
                if (array != null) {
                    newLength += array.length;
                }
            }
            // copyOf keeps the origin's component type and pads the tail with nulls, which the
            // loop below then overwrites.
            originArray = Arrays.copyOf(originArray, newLength);
            for (T[] array : arrays) {
                if (array == null || array.length == 0) {
                    continue;
                }
                System.arraycopy(array, 0, originArray, index, array.length);
                index += array.length;
            }
        }
        return originArray;
    }

    public static boolean isEmpty(Collection ts) {
        boolean empty = false;
        // Null counts as empty.
        if (ts == null || ts.isEmpty() || ts.size() == 0) {
            empty = true;
        }
        return empty;
    }
}
