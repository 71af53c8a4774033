package com.meituan.msc.mmpviews.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What a native list view supplies to its ViewHolderAdapter.
 */
public interface RecyclerAdapter<T extends RecyclerView.ViewHolder> {
    void bindItemViewHolder(T holder, int position);

    T createItemViewHolder(ViewGroup parent, int viewType);

    int getItemCount();

    int getItemViewType(int position);
}
