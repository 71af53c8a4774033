package com.meituan.msc.mmpviews.list.msclist.data;

/**
 * The visible range of a native list: first and last visible positions, with the offset and size
 * of those two items.
 */
public class ListVisibilityData {
    public int firstVisiblePosition = -1;
    public int lastVisiblePosition = -1;
    public int firstItemOffset;
    public int lastItemOffset;
    public int firstItemWidth;
    public int firstItemHeight;
    public int lastItemWidth;
    public int lastItemHeight;
}
