package com.meituan.msc.common.utils;

import java.util.HashMap;

/**
 * A key-value store in memory (null values allowed).
 */
public class KeyValueCache<K, V> extends HashMap<K, V> {
}
