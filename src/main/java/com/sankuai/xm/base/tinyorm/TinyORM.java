/*
 * A singleton that stores objects as rows. For each class it loads the generated proxy named
 * X$$TableProxy, caches it, and uses it to get the table shape, the column values, and an object
 * back from a cursor. Before each insert, ensureTable creates the table once per database object
 * and table name, so writes also work on an empty database.
 */
package com.sankuai.xm.base.tinyorm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sankuai.xm.base.db.Database;
import com.sankuai.xm.log.LogUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Writes objects into their tables and reads them back through their {@link TableProxy}.
 */
public class TinyORM {
    private static final TinyORM sInstance = new TinyORM();

    /**
     * A class whose proxy fails to load is not cached, so each later call retries the reflection
     * and logs again.
     */
    private final Map<Class<?>, TableProxy<?>> mProxies = new ConcurrentHashMap<>();
    /**
     * Holds the tables already created, keyed by the database's identity hash and the table name.
     */
    private final Set<String> mCreated = ConcurrentHashMap.newKeySet();

    public static TinyORM getInstance() {
        return sInstance;
    }

    @SuppressWarnings("unchecked")
    public <T> TableProxy<T> getProxy(Class<T> cls) {
        TableProxy<?> proxy = mProxies.get(cls);
        if (proxy == null) {
            try {
                proxy = (TableProxy<?>) Class.forName(cls.getName() + "$$TableProxy").newInstance();
                // Two threads may each build a proxy for the same class; the later put wins.
                mProxies.put(cls, proxy);
            } catch (Exception e) {
                LogUtil.e(e);
                return null;
            }
        }
        return (TableProxy<T>) proxy;
    }

    /**
     * Inserts the object's row, replacing the row with its key.
     */
    @SuppressWarnings("unchecked")
    public <T> boolean insertOrUpdate(Database db, T data) {
        if (db == null || data == null) {
            return false;
        }
        // The proxy is looked up by the object's runtime class, so a subclass needs a proxy of its
        // own.
        TableProxy<T> proxy = (TableProxy<T>) getProxy(data.getClass());
        if (proxy == null) {
            return false;
        }
        Table table = proxy.create(data);
        ensureTable(db, table);
        ContentValues values = proxy.insert(data);
        // insertWithOnConflict returns -1 on failure; CONFLICT_REPLACE deletes a row that clashes
        // on a key or unique column before it inserts.
        return db.insertWithOnConflict(table.getName(), values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /**
     * Writes the object's row (the name the table classes use for insertOrUpdate).
     */
    public <T> boolean write(Database db, T data) {
        return insertOrUpdate(db, data);
    }

    public <T> T fromCursor(Class<T> cls, Cursor cursor) {
        TableProxy<T> proxy = getProxy(cls);
        return proxy == null ? null : proxy.query(cursor);
    }

    public void ensureTable(Database db, Table table) {
        String key = System.identityHashCode(db) + ":" + table.getName();
        // add returns true only for the first caller, so the CREATE runs once; on failure the key
        // is removed so a later call retries, and the exception still reaches the caller.
        if (mCreated.add(key)) {
            try {
                db.execSQL(table.createSql());
            } catch (RuntimeException e) {
                mCreated.remove(key);
                throw e;
            }
        }
    }
}
