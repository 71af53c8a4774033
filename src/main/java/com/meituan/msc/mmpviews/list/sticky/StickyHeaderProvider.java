package com.meituan.msc.mmpviews.list.sticky;

import java.util.Map;

/**
 * 定义 header 的数据提供者
 */
public interface StickyHeaderProvider {
    /**
     * 集合stickyHeader的 view info
     *
     * @return stickyHeader集合
     */
    Map<Integer, StickyHeaderInfo> getHeaders();
}
