/*
 * Wraps one SQLiteDatabase and hands each call straight to the Android method of the same name,
 * with no locking or checks of its own. Transactions follow the Android pattern: beginTransaction,
 * then setTransactionSuccessful once the work succeeds, then endTransaction in every case; ending
 * without the success mark rolls the work back. DbConnection and DBConnection extend this class,
 * so table code holding either one gets these methods.
 */
package com.sankuai.xm.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A local SQLite database of the SDK.
 */
public class Database {
    /**
     * The wrapped handle; close() closes it for every holder of this wrapper.
     */
    private final SQLiteDatabase mDb;

    public Database(SQLiteDatabase db) {
        mDb = db;
    }

    public void beginTransaction() {
        mDb.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDb.endTransaction();
    }

    public boolean inTransaction() {
        return mDb.inTransaction();
    }

    public void execSQL(String sql) {
        mDb.execSQL(sql);
    }

    public void execSQL(String sql, Object[] args) {
        mDb.execSQL(sql, args);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return mDb.rawQuery(sql, args);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit) {
        return mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    /**
     * Passes null as the null-column hack, as replace below does; Android returns -1 as the row id
     * when the insert fails or is ignored on conflict.
     */
    public long insertWithOnConflict(String table, ContentValues values, int conflict) {
        return mDb.insertWithOnConflict(table, null, values, conflict);
    }

    public long replace(String table, ContentValues values) {
        return mDb.replace(table, null, values);
    }

    /**
     * Returns the number of rows changed; delete below likewise returns the number of rows
     * removed.
     */
    public int update(String table, ContentValues values, String where, String[] args) {
        return mDb.update(table, values, where, args);
    }

    public int delete(String table, String where, String[] args) {
        return mDb.delete(table, where, args);
    }

    public void close() {
        mDb.close();
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }
}
