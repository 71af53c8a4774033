/*
 * Collects a table's columns in the order they were added, plus its key columns, and renders them
 * into one CREATE TABLE IF NOT EXISTS statement. A single key is written inline after its column,
 * with AUTOINCREMENT when that column's options ask for it. Two or more keys become a trailing
 * composite PRIMARY KEY clause, and with no keys there is none.
 */
package com.sankuai.xm.base.tinyorm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shape of a table of TinyORM: its name, the class of its rows, its columns and keys.
 */
public class Table {
    private final String name;
    private final Class<?> rowClass;
    /**
     * The LinkedHashMap keeps the order in which columns were added, which becomes their order in
     * the SQL; adding a name again replaces the column but keeps its first position.
     */
    private final Map<String, Column> columns = new LinkedHashMap<>();
    /**
     * This is a list, so adding the same column twice gives two entries and switches to the
     * composite form.
     */
    private final List<Column> keys = new ArrayList<>();

    public Table(String name, Class<?> rowClass) {
        this.name = name;
        this.rowClass = rowClass;
    }

    public String getName() {
        return name;
    }

    public Class<?> getRowClass() {
        return rowClass;
    }

    public void addColumn(String name, Column column) {
        columns.put(name, column);
    }

    public void addKey(Column column) {
        keys.add(column);
    }

    /**
     * The statement that creates the table if it does not exist.
     */
    public String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
        boolean first = true;
        for (Column c : columns.values()) {
            if (!first) {
                sb.append(", ");
            }
            first = false;
            sb.append(c.getName()).append(' ').append(c.sqlType());
            // Keys match columns by name. For example, column id (type 5, autoIncrement) and
            // column body (type 1) with key id give CREATE TABLE IF NOT EXISTS t (id INTEGER
            // PRIMARY KEY AUTOINCREMENT, body TEXT).
            if (keys.size() == 1 && keys.get(0).getName().equals(c.getName())) {
                sb.append(" PRIMARY KEY");
                if (c.getOptions().isAutoIncrement()) {
                    sb.append(" AUTOINCREMENT");
                }
            }
        }
        // With keys a and b the statement ends in ", PRIMARY KEY (a, b))"; no column gets an
        // inline key then, and autoIncrement is ignored.
        if (keys.size() > 1) {
            sb.append(", PRIMARY KEY (");
            for (int i = 0; i < keys.size(); i++) {
                sb.append(i == 0 ? "" : ", ").append(keys.get(i).getName());
            }
            sb.append(')');
        }
        return sb.append(')').toString();
    }
}
