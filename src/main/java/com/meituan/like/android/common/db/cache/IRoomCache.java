/*
 * Callback that receives a CacheDao to run database work against.
 */
package com.meituan.like.android.common.db.cache;

public interface IRoomCache {
    void executeDB(CacheDao db);
}
