package com.meituan.android.common.weaver.impl.natives.matchers;

/**
 * A matcher a factory makes for a page (by name, from the registered providers).
 */
public abstract class a_2 {
}
