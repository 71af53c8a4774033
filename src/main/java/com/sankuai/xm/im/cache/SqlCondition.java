/*
 * Builds the text of one WHERE-clause condition from a column, an operator and string values. The
 * factory methods fix the operator or wrap a single value in a list, and build() renders the
 * result. For "in" it joins every value inside parentheses; for any other operator it uses only
 * the first value. literal() decides for each value whether to write it bare or as a quoted
 * string.
 */
package com.sankuai.xm.im.cache;

import java.util.Collection;
import java.util.Collections;
import java.util.regex.Pattern;

/**
 * A condition of a WHERE clause on one column. Quoted values are written as SQL string literals with
 * their quotes doubled; unquoted values must be numbers, anything else is quoted too.
 */
public class SqlCondition {
    /**
     * An optional minus, digits and an optional fraction: "42" and "-3.5" match, but "1e5", ".5"
     * and "+1" do not, so even unquoted they are written quoted.
     */
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private final String column;
    private final String op;
    private final Collection<String> values;
    private final boolean quote;

    private SqlCondition(String column, String op, Collection<String> values, boolean quote) {
        this.column = column;
        this.op = op;
        this.values = values;
        this.quote = quote;
    }

    public static SqlCondition of(String column, Collection<String> values, String op, boolean quote) {
        return new SqlCondition(column, op, values, quote);
    }

    public static SqlCondition in(String column, Collection<String> values, boolean quote) {
        return new SqlCondition(column, "in", values, quote);
    }

    public static SqlCondition equal(String column, String value, boolean quote) {
        return new SqlCondition(column, "=", Collections.singletonList(value), quote);
    }

    public static SqlCondition compare(String column, String value, String op, boolean quote) {
        return new SqlCondition(column, op, Collections.singletonList(value), quote);
    }

    /**
     * Null becomes the bare keyword NULL. A quoted value doubles its quotes, so "O'Brien" becomes
     * 'O''Brien'.
     */
    private String literal(String v) {
        if (v == null) {
            return "NULL";
        }
        if (!quote && NUMBER.matcher(v).matches()) {
            return v;
        }
        return "'" + v.replace("'", "''") + "'";
    }

    /**
     * The clause, or null when an "in" condition has no values.
     */
    public String build() {
        // The match ignores case, so an "IN" passed through of() also takes the list form.
        if ("in".equalsIgnoreCase(op)) {
            if (values == null || values.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder(column).append(" IN (");
            boolean first = true;
            for (String v : values) {
                sb.append(first ? "" : ",").append(literal(v));
                first = false;
            }
            return sb.append(')').toString();
        }
        // Every other operator compares with the first value only. With no value it compares with
        // NULL, so equal("a", null, true) gives "a = NULL".
        String v = values == null || values.isEmpty() ? null : values.iterator().next();
        return column + " " + op + " " + literal(v);
    }
}
