/*
 * Room access to the Cache table: saving a row whose key exists replaces it, reads fetch one row
 * by key, and deletes match by primary key.
 */
package com.meituan.like.android.common.db.cache;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface CacheDao {

    /**
     * Returns the rowid of the inserted or replacing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long saveCache(Cache cache);

    /**
     * Returns null when no row has this key.
     */
    @Query("select * from cache where `key`=:key")
    Cache getCache(String key);

    @Delete
    void deleteCache(Cache cache);
}
