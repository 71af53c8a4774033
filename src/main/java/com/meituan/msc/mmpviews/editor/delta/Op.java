package com.meituan.msc.mmpviews.editor.delta;

import java.util.Map;

/**
 * One operation of a Delta: an insert of text (a String) or of an embed (a Map of one type to its
 * value), with its formats.
 */
public class Op {
    public Object insert;
    public Map<String, Object> attributes;

    public Op(Object insert, Map<String, Object> attributes) {
        this.insert = insert;
        this.attributes = attributes;
    }

    /**
     * Text counts its characters, an embed counts one.
     */
    public static int length(Op op) {
        if (op == null || op.insert == null) {
            return 0;
        }
        if (op.insert instanceof String) {
            return ((String) op.insert).length();
        }
        return 1;
    }
}
