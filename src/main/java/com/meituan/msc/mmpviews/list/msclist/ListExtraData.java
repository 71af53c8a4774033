/*
 * Carries a tag string and a map from string keys to inner string-to-string maps, created empty.
 */
package com.meituan.msc.mmpviews.list.msclist;

import java.util.HashMap;

public class ListExtraData {
    public HashMap<String, HashMap<String, String>> nestedMap;
    public String tag;

    public ListExtraData() {
        nestedMap = new HashMap<>();
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
