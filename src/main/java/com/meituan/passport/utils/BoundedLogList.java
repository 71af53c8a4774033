/*
 * LinkedList that caps its size on indexed insertion and renders its elements as a JSON array,
 * parsing each element's toString as a JSON object.
 */
package com.meituan.passport.utils;

import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoundedLogList<E> extends LinkedList<E> {

    public int maxSize;

    public BoundedLogList(int max) {
        maxSize = max;
    }

    @Override
    public void add(int index, E e) {
        // Evicts the last element before inserting. With maxSize 3 and [a,b,c], add(0, d) yields
        // [d,a,b]. Only this indexed add checks the cap; LinkedList's add(E) and addFirst do not
        // route through it.
        if (size() >= maxSize)
            remove(size() - 1);
        super.add(index, e);
    }

    @Override
    public String toString() {
        // An empty list renders as "" rather than "[]".
        String s = "";
        Iterator<E> i = this.iterator();
        if (!i.hasNext())
            return s;
        JSONArray array = new JSONArray();
        for (; ; ) {
            E e = i.next();
            if (null != e) {
                try {
                    JSONObject object = new JSONObject(e.toString());
                    array.put(object);
                } catch (JSONException e1) {
                    // An element whose text is not a JSON object is left out of the array after
                    // the debug hook runs.
                    PassportDebugUtils.throwExceptionIfDebug(e1);
                }
            }
            if (!i.hasNext()) {
                break;
            }
        }
        return array.toString();
    }
}
