/*
 * Room entity for table Cache: one row per non-null string key, each holding an opaque byte array.
 */
package com.meituan.like.android.common.db.cache;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Cache")
public class Cache {

    @PrimaryKey
    @NonNull
    public String key = "";
    public byte[] data = null;
}
