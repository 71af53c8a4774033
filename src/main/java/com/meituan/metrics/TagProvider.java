/*
 * Maps a column name to the tags attached to it.
 */
package com.meituan.metrics;

import java.util.Map;

public interface TagProvider {
    /**
     * 根据column名称返回tags
     */
    Map<String, Object> getTags(String columnName);
}
