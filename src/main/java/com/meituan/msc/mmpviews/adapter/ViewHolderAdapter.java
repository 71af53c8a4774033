/*
 * Adapts a RecyclerAdapter to RecyclerView.Adapter. View-holder creation, binding, item count and
 * view types go to the delegate, and the notify* methods wrap RecyclerView's change notifications
 * so the list view can report its edits.
 */
package com.meituan.msc.mmpviews.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView adapter that hands every call to the list view's RecyclerAdapter.
 */
public class ViewHolderAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    /**
     * The delegate's getItemCount must already reflect an edit before the matching notify call,
     * because RecyclerView reads the count while applying the change.
     */
    public final RecyclerAdapter<T> delegate;

    public ViewHolderAdapter(RecyclerAdapter<T> delegate) {
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegate.createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        delegate.bindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return delegate.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(position);
    }

    public void notifyAllItemsChanged() {
        // Rebinds every visible item and gives up item change animations.
        notifyDataSetChanged();
    }

    public void notifyItemsRemoved(int start, int count) {
        // Ranges are a start index and an item count, so notifyItemsRemoved(2, 3) removes
        // positions 2 to 4.
        notifyItemRangeRemoved(start, count);
    }

    public void notifyItemsInserted(int start, int count) {
        notifyItemRangeInserted(start, count);
    }

    public void notifyItemsChanged(int start, int count) {
        notifyItemRangeChanged(start, count);
    }

    public void notifySingleItemChanged(int position) {
        notifyItemChanged(position);
    }
}
