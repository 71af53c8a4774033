/*
 * Maps VCard objects to and from a tiny-ORM table named "vcard". create describes the schema,
 * insert and update turn a VCard into ContentValues, query rebuilds a VCard from the current
 * Cursor row, and where builds the key clause that picks out one row. info_id is the only key, so
 * update never writes it and leaves row selection to the where clause. create, insert, query and
 * update return null when given a null argument.
 */
package com.sankuai.xm.im.vcard.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.sankuai.xm.base.tinyorm.Table;
import com.sankuai.xm.base.tinyorm.Column;
import com.sankuai.xm.base.tinyorm.TableProxy;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class VCard$$TableProxy implements TableProxy<VCard> {

    @Override
    public Table create(VCard data) {
        if (data == null) {
            return null;
        }
        Table table = new Table("vcard", data.getClass());
        table.addColumn("avatar_url", new Column("avatar_url", 1));
        table.addColumn("big_avatar_url", new Column("big_avatar_url", 1));
        table.addColumn("name", new Column("name", 1));
        Column infoId = new Column("info_id", 5);
        
        // Auto-increment is switched off, so info_id values come from the VCard itself and are
        // written as given.
        Column.Options infoIdOptions=new Column.Options();
        infoIdOptions.setAutoIncrement(false);
        infoId.setOptions(infoIdOptions);
        
        // info_id is registered both as the table key and as an ordinary column, so it also
        // appears in the table's column set.
        table.addKey(infoId);
        table.addColumn("info_id", infoId);
        table.addColumn("type", new Column("type", 6));
        table.addColumn("in_group", new Column("in_group", 7));
        table.addColumn("status", new Column("status", 7));
        table.addColumn("extension", new Column("extension", 1));
        table.addColumn("uts", new Column("uts", 5));
        table.addColumn("description", new Column("description", 1));	
        return table;
    }

    @Override
    public ContentValues insert(VCard data) {
        if (data == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("avatar_url", data.getAvatarUrl());
        values.put("big_avatar_url", data.getBigAvatarUrl());
        values.put("name", data.getName());
        // Unlike update, insert writes the key, because a new row needs its info_id.
        values.put("info_id", data.getInfoId());
        values.put("type", data.getType());
        values.put("in_group", data.getInGroup());
        values.put("status", data.getStatus());
        values.put("extension", data.getExtension());
        values.put("uts", data.getUpdateStamp());
        values.put("description", data.getDescription());
        return values;
    }

    @Override
    public VCard query(Cursor cursor) {
        if (cursor == null) {
            return null;
        }

        // A column absent from the cursor has index -1 and is skipped, leaving that field at its
        // VCard default. This lets callers pass a cursor with only some columns.
        VCard data = new VCard();
        int avatarUrlIndex = cursor.getColumnIndex("avatar_url");
        if (avatarUrlIndex != -1) {
            data.setAvatarUrl(cursor.getString(avatarUrlIndex));
        }
        int bigAvatarUrlIndex = cursor.getColumnIndex("big_avatar_url");
        if (bigAvatarUrlIndex != -1) {
            data.setBigAvatarUrl(cursor.getString(bigAvatarUrlIndex));
        }
        int nameIndex = cursor.getColumnIndex("name");
        if (nameIndex != -1) {
            data.setName(cursor.getString(nameIndex));
        }
        int infoIdIndex = cursor.getColumnIndex("info_id");
        if (infoIdIndex != -1) {
            data.setInfoId(cursor.getLong(infoIdIndex));
        }
        int typeIndex = cursor.getColumnIndex("type");
        if (typeIndex != -1) {
            data.setType(cursor.getInt(typeIndex));
        }
        int inGroupIndex = cursor.getColumnIndex("in_group");
        if (inGroupIndex != -1) {
            data.setInGroup(cursor.getShort(inGroupIndex));
        }
        int statusIndex = cursor.getColumnIndex("status");
        if (statusIndex != -1) {
            data.setStatus(cursor.getShort(statusIndex));
        }
        int extensionIndex = cursor.getColumnIndex("extension");
        if (extensionIndex != -1) {
            data.setExtension(cursor.getString(extensionIndex));
        }
        int updateStampIndex = cursor.getColumnIndex("uts");
        if (updateStampIndex != -1) {
            data.setUpdateStamp(cursor.getLong(updateStampIndex));
        }
        int descriptionIndex = cursor.getColumnIndex("description");
        if (descriptionIndex != -1) {
            data.setDescription(cursor.getString(descriptionIndex));
        }
	
        return data;
    }

    @Override
    public ContentValues update(VCard data, String[] includeFields) {
        if (data == null) {
            return null;
        }
        // The field names are copied into a set so each column check below is a hash lookup rather
        // than an array scan.
        Set<String> fields = new HashSet<String>();
        if (includeFields != null) {
            fields.addAll(Arrays.asList(includeFields));
        }

        ContentValues values = new ContentValues();
        // A null includeFields writes all nine non-key columns. A non-null list writes only the
        // listed ones. For example, {"name","uts"} gives two entries, and an empty array gives an
        // empty ContentValues. Names outside this list, including "info_id", are ignored.
        if (includeFields == null || contains("avatar_url", fields)) {
            values.put("avatar_url", data.getAvatarUrl());
        }
        if (includeFields == null || contains("big_avatar_url", fields)) {
            values.put("big_avatar_url", data.getBigAvatarUrl());
        }
        if (includeFields == null || contains("name", fields)) {
            values.put("name", data.getName());
        }
        if (includeFields == null || contains("type", fields)) {
            values.put("type", data.getType());
        }
        if (includeFields == null || contains("in_group", fields)) {
            values.put("in_group", data.getInGroup());
        }
        if (includeFields == null || contains("status", fields)) {
            values.put("status", data.getStatus());
        }
        if (includeFields == null || contains("extension", fields)) {
            values.put("extension", data.getExtension());
        }
        if (includeFields == null || contains("uts", fields)) {
            values.put("uts", data.getUpdateStamp());
        }
        if (includeFields == null || contains("description", fields)) {
            values.put("description", data.getDescription());
        }
	
        return values;
    }

    @Override
    public String where(VCard data) {
        StringBuilder where = new StringBuilder();
        where.append("info_id=" + data.getInfoId());
        where.append(" AND ");
        // strip the trailing " AND" of the key clause
        if (where.toString().endsWith(" AND ")) {
            where.delete(where.lastIndexOf(" AND "), where.length() - 1);
        }
        // For info_id 42 the builder holds "info_id=42 AND ". The delete runs from the last " AND
        // " up to, but not including, the final character, so the returned clause is "info_id=42 "
        // with one trailing space.
        return where.toString();
    }
    
        /**
         * Returns false for a null name, a null set or an empty set, so update treats an empty
         * include list as selecting no columns.
         */
        private boolean contains(String field, Set<String> fields) {
        if (field == null || fields == null) {
            return false;
        }
        if (fields.size() > 0) {
            return fields.contains(field);
        }
        return false;
    }

}
