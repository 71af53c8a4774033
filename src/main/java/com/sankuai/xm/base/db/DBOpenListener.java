package com.sankuai.xm.base.db;

/**
 * Creates a database's tables the first time it opens and moves them to a newer version.
 */
public interface DBOpenListener {
    void onCreate(DBConnection db);

    void onUpgrade(DBConnection db, int oldVersion, int newVersion);
}
