package com.sankuai.xm.imui.common.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可加头部与尾部视图的 RecyclerView Adapter。子类只处理中间的数据项 (Inner), 位置从 0 开始计。
 */
public abstract class HeaderFooterRecyclerAdapter extends RecyclerView.Adapter<HeaderFooterRecyclerAdapter.ItemViewHolder> {
    private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE / 2;

    public final List<Integer> mHeaderViewTypes = new ArrayList<>();
    public final List<Integer> mFooterViewTypes = new ArrayList<>();
    private final List<View> mHeaderViews = new ArrayList<>();
    private final List<View> mFooterViews = new ArrayList<>();

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public View getView() {
            return itemView;
        }
    }

    public static class HeaderViewHolder extends ItemViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ItemViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public abstract int getInnerItemCount();

    public abstract int getInnerViewType(int position);

    @NonNull
    public abstract ItemViewHolder onCreateInnerViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void onBindInnerViewHolder(@NonNull ItemViewHolder holder, int position);

    public void addHeaderView(View view) {
        if (view == null || mHeaderViews.contains(view)) {
            return;
        }
        mHeaderViews.add(view);
        mHeaderViewTypes.add(HEADER_TYPE_BASE + mHeaderViews.size() - 1);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        if (view == null || mFooterViews.contains(view)) {
            return;
        }
        mFooterViews.add(view);
        mFooterViewTypes.add(FOOTER_TYPE_BASE + mFooterViews.size() - 1);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return mHeaderViews.size();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + getInnerItemCount() + mFooterViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = mHeaderViews.size();
        if (position < headers) {
            return mHeaderViewTypes.get(position);
        }
        int inner = getInnerItemCount();
        if (position < headers + inner) {
            return getInnerViewType(position - headers);
        }
        return mFooterViewTypes.get(position - headers - inner);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int header = mHeaderViewTypes.indexOf(viewType);
        if (header >= 0) {
            return new HeaderViewHolder(detach(mHeaderViews.get(header)));
        }
        int footer = mFooterViewTypes.indexOf(viewType);
        if (footer >= 0) {
            return new FooterViewHolder(detach(mFooterViews.get(footer)));
        }
        return onCreateInnerViewHolder(parent, viewType);
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        int headers = mHeaderViews.size();
        if (position >= headers && position < headers + getInnerItemCount()) {
            onBindInnerViewHolder(holder, position - headers);
        }
    }
}
