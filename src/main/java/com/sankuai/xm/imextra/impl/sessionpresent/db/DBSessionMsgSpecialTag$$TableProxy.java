/*
 * Maps DBSessionMsgSpecialTag to rows of chat_msg_tag and back for TinyORM. create gives the table
 * layout, and insert gives all six column values for a row. query fills an object from whichever
 * of those columns a cursor holds. update starts from insert and keeps only the named fields.
 * where builds the key filter from msgUuid and tag. Each method returns null for null input,
 * except update, which passes on insert's null.
 */
package com.sankuai.xm.imextra.impl.sessionpresent.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.TableProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps DBSessionMsgSpecialTag to the "chat_msg_tag" table; a message's tag is one row (key
 * msgUuid and tag).
 */
public class DBSessionMsgSpecialTag$$TableProxy implements TableProxy<DBSessionMsgSpecialTag> {

    @Override
    public Table create(DBSessionMsgSpecialTag data) {
        if (data == null) {
            return null;
        }
        // The name matches the table that IMExtraDBProxy.onUpgrade drops.
        Table table = new Table("chat_msg_tag", data.getClass());
        Column msgUuid = new Column("msgUuid", 1);
        Column tag = new Column("tag", 1);
        // The key is the pair of msgUuid and tag, so one message can carry several tags but each
        // tag at most once.
        table.addKey(msgUuid);
        table.addKey(tag);
        table.addColumn("chat", new Column("chat", 1));
        // The same Column objects serve as keys and as columns, so one definition describes both.
        table.addColumn("msgUuid", msgUuid);
        table.addColumn("tag", tag);
        table.addColumn("source", new Column("source", 6));
        table.addColumn("sts", new Column("sts", 5));
        table.addColumn("tts", new Column("tts", 5));
        return table;
    }

    @Override
    public ContentValues insert(DBSessionMsgSpecialTag data) {
        if (data == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("chat", data.getChat());
        values.put("msgUuid", data.getMsgUuid());
        values.put("tag", data.getTag());
        values.put("source", data.getSource());
        values.put("sts", data.getSts());
        values.put("tts", data.getTts());
        return values;
    }

    @Override
    public DBSessionMsgSpecialTag query(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        DBSessionMsgSpecialTag data = new DBSessionMsgSpecialTag();
        // A column absent from the cursor gives index -1 and leaves the field at its default: null
        // for strings, 0 for numbers. Cursors with only some of the columns therefore still work.
        int index = cursor.getColumnIndex("chat");
        if (index != -1) {
            data.setChat(cursor.getString(index));
        }
        index = cursor.getColumnIndex("msgUuid");
        if (index != -1) {
            data.setMsgUuid(cursor.getString(index));
        }
        index = cursor.getColumnIndex("tag");
        if (index != -1) {
            data.setTag(cursor.getString(index));
        }
        index = cursor.getColumnIndex("source");
        if (index != -1) {
            data.setSource(cursor.getInt(index));
        }
        index = cursor.getColumnIndex("sts");
        if (index != -1) {
            data.setSts(cursor.getLong(index));
        }
        index = cursor.getColumnIndex("tts");
        if (index != -1) {
            data.setTts(cursor.getLong(index));
        }
        return data;
    }

    @Override
    public ContentValues update(DBSessionMsgSpecialTag data, String[] includeFields) {
        ContentValues values = insert(data);
        // Null includeFields means every column is updated.
        if (values == null || includeFields == null) {
            return values;
        }
        List<String> fields = Arrays.asList(includeFields);
        // Iterates over a copy of the keys so values can be removed during the loop. For example,
        // includeFields {"tts"} leaves only tts to update.
        for (String key : new ArrayList<>(values.keySet())) {
            if (!fields.contains(key)) {
                values.remove(key);
            }
        }
        return values;
    }

    @Override
    public String where(DBSessionMsgSpecialTag data) {
        // Both values are escaped as SQL literals; a null msgUuid or tag becomes the text null,
        // not an IS NULL test.
        return data == null ? null : "msgUuid = " + DatabaseUtils.sqlEscapeString(String.valueOf(data.getMsgUuid()))
                + " AND tag = " + DatabaseUtils.sqlEscapeString(String.valueOf(data.getTag()));
    }
}
