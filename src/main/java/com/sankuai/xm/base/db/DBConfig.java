package com.sankuai.xm.base.db;

/**
 * How a database proxy opens its database: the schema version, the listener that builds the
 * tables, and the version of the tables' layout.
 */
public class DBConfig {
    private final int version;
    private final DBOpenListener openListener;
    private int tableVersion;

    public DBConfig(int version, DBOpenListener openListener) {
        this.version = version;
        this.openListener = openListener;
    }

    public int getVersion() {
        return version;
    }

    public DBOpenListener getOpenListener() {
        return openListener;
    }

    public int getTableVersion() {
        return tableVersion;
    }

    public void setTableVersion(int tableVersion) {
        this.tableVersion = tableVersion;
    }
}
