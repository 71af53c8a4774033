/*
 * Declares what a RecyclerView adapter adds for lazy loading: whether more items remain, callbacks
 * for visible ranges and visibility changes, and a visibility data snapshot.
 */
package com.meituan.msc.mmpviews.lazyload;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.msc.mmpviews.adapter.RecyclerAdapter;
import com.meituan.msc.mmpviews.list.msclist.data.ListVisibilityData;

import java.util.List;

public interface LazyLoadAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerAdapter<T> {

    boolean hasMoreItems();

    void onItemRangeVisible(int position, int itemCount);

    void onItemsVisibilityChanged(List<Integer> positions, List<Integer> resetList, List<Integer> exposureReportList);

    ListVisibilityData getListVisibilityData();
}
