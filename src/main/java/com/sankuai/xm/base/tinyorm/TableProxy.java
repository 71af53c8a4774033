package com.sankuai.xm.base.tinyorm;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps a class to its table: the table's shape, the values of an object, the object of a row, and the
 * condition that finds an object's row. TinyORM finds the proxy of class X as the class X$$TableProxy.
 */
public interface TableProxy<T> {
    Table create(T data);

    ContentValues insert(T data);

    T query(Cursor cursor);

    ContentValues update(T data, String[] includeFields);

    String where(T data);
}
