/*
 * Null-tolerant helpers over collections and arrays: null and empty inputs are treated alike, so
 * callers get 0, false, null or an empty result instead of an exception.
 */
package com.sankuai.xm.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An auxiliary class of some collection.
 */
public class CollectionUtils {
    /**
     * Returns null, not an empty list, when elements is null or has no entries; otherwise returns
     * a new ArrayList in the same order.
     */
    public static <T> List<T> asList(T... elements){
        if(isEmptyArray(elements)){
            return null;
        }
        List<T> result = new ArrayList<>(elements.length);
        for (T element : elements) {
            result.add(element);
        }
        return result;
    }
    /**
     * 是否在提供的集合中的任何一个包含一个元素。
     *
     * @return 只要在这些集合中，有一个包含元素，就返回true
     */
    public static boolean containsInAny(final Object element, final Collection<?>... collections) {
        // A null element is never found, even in a collection that holds null.
        if (element == null || allEmpty(collections)) {
            return false;
        }
        for (Collection<?> collection : collections) {
            if (isEmpty(collection)) {
                continue;
            }
            if (collection.contains(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在一个集合上进行一个操作
     */
    public static <E> void forEach(final Collection<E> collection, final Predicate<E> op) {
        if (isEmpty(collection) || op == null) {
            return;
        }
        Iterator<E> iterator = collection.iterator();
        while (iterator.hasNext()) {
            // A true result from op stops the walk, so op returns false to keep going.
            if (op.test(iterator.next())) {
                break;
            }
        }
    }

    public static <T> T first(Collection<T> col) {
        if (isEmpty(col)) {
            return null;
        }
        // For a collection without a defined order, this is whichever element its iterator yields
        // first.
        return col.iterator().next();
    }

    public static int sizeOf(final Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    public static int size(final Collection<?> collection) {
        return sizeOf(collection);
    }

    public static boolean isEmpty(final Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isEmptyArray(T[] array) {
        return array == null || array.length == 0;
    }

    /**
     * True when no collections are passed; otherwise false as soon as one of them is non-null and
     * non-empty.
     */
    public static boolean allEmpty(final Collection<?>... collections) {
        boolean result = true;
        if (isEmptyArray(collections)) {
            return true;
        }
        for (Collection<?> i : collections) {
            result = isEmpty(i);
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * Any Throwable from the predicate, including the one from a null predicate, is logged and
     * reported as false.
     */
    public static <T> boolean testSafely(final Predicate<T> predicate, T t){
        try {
            return predicate.test(t);
        }catch (Throwable e){
            com.sankuai.xm.log.LogUtil.e(e);
        }
        return false;
    }
    /**
     * 将数字转换为int数组
     */
    public static int[] toIntArray(List<Integer> list) {
        // A null or empty list gives a zero-length array, never null.
        if (isEmpty(list)) {
            return new int[0];
        }
        int[] ret = new int[list.size()];
        for (int j = 0; j < list.size(); j++) {
            ret[j] = list.get(j).intValue();
        }
        return ret;
    }
    public interface Predicate<E> {
        boolean test(E e);
    }

    public interface Visitor<E> {
        boolean visit(E e);
    }
}
