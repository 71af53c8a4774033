/*
 * Maps MsgAddition objects to rows of the addition table and back. create describes the table,
 * with msgid as its key; insert and update turn an object into column values; query reads an
 * object out of a cursor row; and where builds the row filter from the message id. All of them use
 * the same six column names, so a column renamed in one method must be renamed in all of them.
 */
package com.sankuai.xm.im.message.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.TableProxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The "addition" table of message additions, keyed by msgid.
 */
public class MsgAddition$$TableProxy implements TableProxy<MsgAddition> {
    @Override
    public Table create(MsgAddition data) {
        // Builds a new Table on each call; the data argument plays no part in the schema.
        Table table = new Table("addition", MsgAddition.class);
        Column msgId = new Column("msgid", 5);
        // msgid is both the key and a plain column, so it is written on insert like the rest.
        table.addKey(msgId);
        table.addColumn("msgid", msgId);
        table.addColumn("msg_uuid", new Column("msg_uuid", 1));
        table.addColumn("type", new Column("type", 6));
        table.addColumn("addition_data", new Column("addition_data", 1));
        table.addColumn("sts", new Column("sts", 5));
        table.addColumn("channel", new Column("channel", 7));
        return table;
    }

    @Override
    public ContentValues insert(MsgAddition data) {
        // A null addition yields null instead of a set of values.
        if (data == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("msgid", data.getMsgId());
        values.put("msg_uuid", data.getMsgUuid());
        values.put("type", data.getType());
        values.put("addition_data", data.getAdditionData());
        values.put("sts", data.getSts());
        values.put("channel", data.getChannel());
        return values;
    }

    @Override
    public MsgAddition query(Cursor cursor) {
        // A null cursor yields null; otherwise a new MsgAddition is always returned, even if no
        // columns match.
        if (cursor == null) {
            return null;
        }
        MsgAddition data = new MsgAddition();
        // getColumnIndex returns -1 for a column absent from the cursor, so a query with a
        // narrower projection leaves those fields at their defaults (0 or null) rather than
        // failing.
        int i = cursor.getColumnIndex("msgid");
        if (i != -1) {
            data.setMsgId(cursor.getLong(i));
        }
        i = cursor.getColumnIndex("msg_uuid");
        if (i != -1) {
            data.setMsgUuid(cursor.getString(i));
        }
        i = cursor.getColumnIndex("type");
        if (i != -1) {
            data.setType(cursor.getInt(i));
        }
        i = cursor.getColumnIndex("addition_data");
        if (i != -1) {
            data.setAdditionData(cursor.getString(i));
        }
        i = cursor.getColumnIndex("sts");
        if (i != -1) {
            data.setSts(cursor.getLong(i));
        }
        i = cursor.getColumnIndex("channel");
        if (i != -1) {
            data.setChannel(cursor.getShort(i));
        }
        return data;
    }

    @Override
    public ContentValues update(MsgAddition data, String[] includeFields) {
        // Starts from the full insert values; a null includeFields means every column is updated.
        ContentValues all = insert(data);
        if (all == null || includeFields == null) {
            return all;
        }
        // Only names that are real columns survive: with includeFields of {"sts", "foo"}, only sts
        // is kept, and an empty array gives empty values.
        Set<String> fields = new HashSet<>(Arrays.asList(includeFields));
        ContentValues values = new ContentValues();
        for (String key : all.keySet()) {
            if (fields.contains(key)) {
                // Values are copied as their string forms, so a msgid of 42 is put as "42".
                values.put(key, all.getAsString(key));
            }
        }
        return values;
    }

    @Override
    public String where(MsgAddition data) {
        // Example: an addition with msgId 42 gives the clause "msgid = 42"; null data gives null.
        return data == null ? null : "msgid = " + data.getMsgId();
    }
}
