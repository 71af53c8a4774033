/*
 * Holds a list of collected items with a count that is passed in separately, not derived from the
 * list.
 */
package com.meituan.android.common.fingerprint.info;

import java.util.List;

/**
 * 存储一组信息
 */
public class DataSet {

    public final List<Object> items;// 信息集合
    public final int count;// 信息的数量

    public DataSet(List<Object> items, int count) {
        this.items = items;
        this.count = count;
    }
}
