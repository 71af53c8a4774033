/*
 * Holds a rich-text document as an ordered list of Op, where a position counts each text character
 * once and each embed once (Op.length). Every op enters through push, which drops empty ops and
 * joins a text op onto a preceding text op with equal attributes. insertTextAt, insertImageAt and
 * deleteAt rebuild the list by walking it with a running offset and pushing each op again, so
 * neighbours that meet after an edit merge too. The JSON constructor turns org.json values into
 * Maps and Lists with fromJson, and toString writes them back as {"ops":[...]}.
 */
package com.meituan.msc.mmpviews.editor.delta;

import com.meituan.msc.mmpviews.editor.utils.CssUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A rich-text document as a list of insert ops ({"ops":[{"insert":"text","attributes":{...}}]}).
 * Neighbouring text ops with equal attributes are merged.
 */
public class Delta {
    /**
     * Kept in document order; the position of an op is the sum of Op.length over the ops before
     * it.
     */
    public final List<Op> ops = new ArrayList<>();
    /**
     * Inline images still loading while this delta is rendered.
     */
    public final AtomicInteger loadingImageCount = new AtomicInteger();

    public Delta() {
    }

    public Delta(String text, Map<String, Object> attributes) {
        insert(text, attributes);
    }

    /**
     * Parses {"ops":[...]} or a bare ops array; text that is neither gives an empty delta.
     */
    public Delta(String json) {
        if (json == null) {
            return;
        }
        try {
            String trimmed = json.trim();
            // Text starting with "[" is read as the ops array itself; anything else must be an
            // object, and one without an "ops" array returns null here and leaves the delta empty.
            JSONArray array = trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONObject(trimmed).optJSONArray("ops");
            if (array == null) {
                return;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject op = array.optJSONObject(i);
                // Entries that are not objects, or that have no "insert" key, are skipped rather
                // than failing the parse.
                if (op == null || !op.has("insert")) {
                    continue;
                }
                // An embed such as {"image": ...} becomes a Map here, so Op.length counts it as
                // one position and push never merges it.
                Object insert = fromJson(op.get("insert"));
                Object attributes = fromJson(op.opt("attributes"));
                // Attributes that are not a JSON object, including an explicit null, leave the op
                // with no attributes.
                push(new Op(insert, attributes instanceof Map ? (Map<String, Object>) attributes : null));
            }
        } catch (JSONException e) {
            // A parse error drops the ops already read, so a bad document gives an empty delta,
            // never a partial one.
            ops.clear();
        }
    }

    public Delta insert(String text, Map<String, Object> attributes) {
        if (text == null || text.isEmpty()) {
            return this;
        }
        // The attributes are copied into a new HashMap, so later changes to the caller's map do
        // not reach the op; an empty map is stored as null.
        return push(new Op(text, attributes == null || attributes.isEmpty() ? null : new HashMap<>(attributes)));
    }

    public Delta push(Op op) {
        // Ops with a null insert or empty text are dropped, so no op in the list has length zero.
        if (op == null || Op.length(op) == 0) {
            return this;
        }
        if (!ops.isEmpty()) {
            Op last = ops.get(ops.size() - 1);
            // For example, a bold "ab" followed by a bold "c" becomes one bold "abc" op; the
            // merged op is a new Op, so the previous Op object is left unchanged.
            if (last.insert instanceof String && op.insert instanceof String && CssUtils.mapsEqual(last.attributes, op.attributes)) {
                ops.set(ops.size() - 1, new Op(last.insert + (String) op.insert, last.attributes));
                return this;
            }
        }
        ops.add(op);
        return this;
    }

    /**
     * Pushing op by op lets the first op of other merge with the current last op.
     */
    public Delta append(Delta other) {
        if (other != null) {
            for (Op op : other.ops) {
                push(op);
            }
        }
        return this;
    }

    public int length() {
        int length = 0;
        for (Op op : ops) {
            length += Op.length(op);
        }
        return length;
    }

    public boolean endWithNewLine() {
        if (ops.isEmpty()) {
            return false;
        }
        // Only a text op can end the document with a newline; an embed as the last op gives false.
        Object last = ops.get(ops.size() - 1).insert;
        return last instanceof String && ((String) last).endsWith("\n");
    }

    /**
     * Inserts plain text at index (clamped to the document).
     */
    public void insertTextAt(int index, String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        insertOpAt(index, new Op(text, null));
    }

    /**
     * Inserts an image embed {"image": src} at index; the other keys of imgData (width, height,
     * alt, ...) become its attributes.
     */
    public void insertImageAt(int index, JSONObject imgData) {
        if (imgData == null) {
            return;
        }
        Map<String, Object> embed = new HashMap<>();
        embed.put("image", imgData.optString("src"));
        Map<String, Object> attributes = new HashMap<>();
        Iterator<String> keys = imgData.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"src".equals(key)) {
                attributes.put(key, fromJson(imgData.opt(key)));
            }
        }
        insertOpAt(index, new Op(embed, attributes.isEmpty() ? null : attributes));
    }

    /**
     * Removes length characters (an embed counts one) from index on.
     */
    public void deleteAt(int index, int length) {
        if (length <= 0) {
            return;
        }
        // Ops are collected first and pushed again afterwards, so the text on the two sides of the
        // removed range can merge.
        List<Op> kept = new ArrayList<>();
        int offset = 0;
        int end = index + length;
        for (Op op : ops) {
            int opLength = Op.length(op);
            int opEnd = offset + opLength;
            // The range is [index, index + length); ops entirely before or after it are kept
            // whole.
            if (opEnd <= index || offset >= end) {
                kept.add(op);
            } else if (op.insert instanceof String) {
                String text = (String) op.insert;
                // For example, "hello" at offset 10 with index 12 and length 5 (end 17) keeps "he"
                // plus the empty tail from position 5, leaving "he".
                String rest = text.substring(0, Math.max(0, index - offset)) + text.substring(Math.min(opLength, end - offset));
                if (!rest.isEmpty()) {
                    kept.add(new Op(rest, op.attributes));
                }
            }
            offset = opEnd;
        }
        ops.clear();
        for (Op op : kept) {
            push(op);
        }
    }

    private void insertOpAt(int index, Op inserted) {
        // The old list is copied because push writes into ops while the loop reads the copy.
        List<Op> old = new ArrayList<>(ops);
        ops.clear();
        int offset = 0;
        boolean done = false;
        for (Op op : old) {
            int opLength = Op.length(op);
            // The insert lands at the first op whose end reaches index; an index past the
            // document's end matches no op and is appended at the end.
            if (!done && index <= offset + opLength) {
                // Splits a text op when index falls inside it or at its end: with "abc" and index
                // 3, "abc", the insert, and an empty tail (dropped by push) are pushed.
                if (op.insert instanceof String && index > offset) {
                    String text = (String) op.insert;
                    push(new Op(text.substring(0, index - offset), op.attributes));
                    push(inserted);
                    push(new Op(text.substring(index - offset), op.attributes));
                    done = true;
                    offset += opLength;
                    continue;
                }
                // Covers index 0 and a position directly after an embed, where the insert goes
                // before the current op.
                if (index == offset) {
                    push(inserted);
                    done = true;
                }
            }
            push(op);
            offset += opLength;
        }
        if (!done) {
            push(inserted);
        }
    }

    @Override
    public String toString() {
        JSONArray array = new JSONArray();
        try {
            for (Op op : ops) {
                JSONObject json = new JSONObject();
                // Embed maps become JSON objects; text inserts are written as strings.
                json.put("insert", op.insert instanceof Map ? new JSONObject((Map) op.insert) : op.insert);
                if (op.attributes != null && !op.attributes.isEmpty()) {
                    json.put("attributes", new JSONObject(op.attributes));
                }
                array.put(json);
            }
            return new JSONObject().put("ops", array).toString();
        } catch (JSONException e) {
            // If building the JSON fails, an empty document is returned instead of a partial one.
            return "{\"ops\":[]}";
        }
    }

    private static Object fromJson(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // A LinkedHashMap keeps the keys in the order the JSONObject iterates them.
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL becomes a Java null, so null JSON values never reach Op fields as the
        // NULL sentinel.
        return value == JSONObject.NULL ? null : value;
    }
}
