/*
 * Describes one table column by its name and a numeric type code. sqlType maps code 1 to TEXT, 2
 * to REAL, 3 to BLOB and every other code to INTEGER, and Table uses these to build its CREATE
 * statement.
 */
package com.sankuai.xm.base.tinyorm;

/**
 * A column of a table: its name and type (1 text, 5 integer (long), 6 integer, 7 small integer,
 * 2 real, 3 blob).
 */
public class Column {
    private final String name;
    private final int type;
    /**
     * Never null: the field starts with defaults, and setOptions replaces a null argument with
     * fresh Options.
     */
    private Options options = new Options();

    public Column(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public Options getOptions() {
        return options;
    }

    public void setOptions(Options options) {
        this.options = options == null ? new Options() : options;
    }

    public String sqlType() {
        switch (type) {
            case 1:
                return "TEXT";
            case 2:
                return "REAL";
            case 3:
                return "BLOB";
            default:
                // Codes 5, 6 and 7, and any code not listed, all fall through to INTEGER.
                return "INTEGER";
        }
    }

    /**
     * Options of a key column.
     */
    public static class Options {
        /**
         * createSql reads this only when this column is the table's single key.
         */
        private boolean autoIncrement;

        public boolean isAutoIncrement() {
            return autoIncrement;
        }

        public void setAutoIncrement(boolean autoIncrement) {
            this.autoIncrement = autoIncrement;
        }
    }
}
