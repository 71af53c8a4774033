package com.sankuai.xm.base.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * The name the database proxies use for {@link DbConnection}.
 */
public class DBConnection extends DbConnection {
    public DBConnection(SQLiteDatabase db) {
        super(db);
    }
}
