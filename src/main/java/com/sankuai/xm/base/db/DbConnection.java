package com.sankuai.xm.base.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * An open connection to one of the SDK's databases (the name the table classes use for
 * {@link Database}).
 */
public class DbConnection extends Database {
    public DbConnection(SQLiteDatabase db) {
        super(db);
    }
}
