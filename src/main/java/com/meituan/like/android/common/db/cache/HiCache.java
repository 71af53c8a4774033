/*
 * Empty class with no members or behaviour of its own.
 */
package com.meituan.like.android.common.db.cache;

public class HiCache {
}
