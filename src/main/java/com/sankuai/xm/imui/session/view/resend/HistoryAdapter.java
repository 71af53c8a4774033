/*
 * Shows a list of history replies followed by one extra tip row, and tracks which reply the user
 * has picked. getItemCount and getItemViewType together map positions 0..size-1 to reply rows
 * (type 0) and the last position to the tip row (type 1). Selection is kept in two places: each
 * item's isSelected flag drives the check mark, and selectedPosition is what getSelectedItem and
 * getSelectedPosition report. A click sets both and redraws the whole list.
 */
package com.sankuai.xm.imui.session.view.resend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.resend.HistoryItem;
import com.meituan.like.android.common.utils.ViewUtils;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

    /**
     * Held by reference, not copied. It may be null, which leaves only the tip row, and null
     * entries are allowed and bound as hidden rows.
     */
    public List<HistoryItem> items;
    /**
     * Starts at 0 and changes only on click, not in setItems. It stays correct only while the item
     * at index 0 is the one that is preselected.
     */
    public int selectedPosition = 0;

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
        // Type 0 means position < items.size() and items is not null, so items.get below is in
        // range.
        int viewType = getItemViewType(position);
        if (viewType == 0 && holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            HistoryItem item = items.get(position);
            if (item != null) {
                itemViewHolder.itemView.setVisibility(View.VISIBLE);
                // Only the first two rows get a heading. Later rows pass "" so setTitle hides the
                // title view.
                if (position == 0) {
                    itemViewHolder.setTitle("当前回答");
                } else if (position == 1) {
                    itemViewHolder.setTitle("其他回答");
                } else {
                    itemViewHolder.setTitle("");
                }
                itemViewHolder.setChecked(item.isSelected);
                itemViewHolder.setContent(item.content);
                // The listener is replaced on every bind, so it always captures the item bound now
                // rather than one from a recycled row.
                itemViewHolder.itemView.setOnClickListener(view -> {
                    onItemClick(itemViewHolder, item, view);
                });
            } else {
                itemViewHolder.itemView.setVisibility(View.GONE);
            }
        }
    }

    private void onItemClick(ItemViewHolder itemViewHolder, HistoryItem item, View view) {
        // The position is read at click time, not captured at bind, so it reflects any moves since
        // the row was bound.
        int position = itemViewHolder.getAdapterPosition();
        item.isSelected = true;
        selectedPosition = position;
        // Clears every other non-null item so at most one stays selected. The clicked item was
        // already set true above.
        for (int i = 0; i < items.size(); i++) {
            HistoryItem historyItem = items.get(i);
            if (historyItem != null && i != position) {
                historyItem.isSelected = false;
            }
        }
        // A full refresh rebinds every visible row, which is needed because the previously checked
        // row elsewhere must also redraw.
        notifyDataSetChanged();
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // The tip row is built in code rather than inflated. It is full width, centred, with a
        // 10dp top padding.
        if (viewType == 1) {
            TextView view = new TextView(context);
            view.setText("仅显示最新5条消息");
            view.setTextColor(context.getColor(R.color.white_66));
            view.setGravity(Gravity.CENTER_HORIZONTAL);
            view.setTextSize(12);
            view.setPadding(0, ViewUtils.dp2px(context, 10), 0, 0);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            );
            view.setLayoutParams(layoutParams);
            return new TipViewHolder(view);
        }
        // attachToRoot is false because RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_resend_item_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // With no items the count is 1, so the single position 0 is the tip row.
        if (items == null) {
            return 1;
        }
        // For example, with 6 items, positions 0–5 return 0 and position 6 (the last of 7) returns
        // 1.
        if (position >= items.size()) {
            return 1;
        }
        return 0;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<HistoryItem> items) {
        // selectedPosition is left as is, so callers should pass a list whose index 0 is the
        // preselected item.
        this.items = items;
        notifyDataSetChanged();
    }

    public List<HistoryItem> getItems() {
        return items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public HistoryItem getSelectedItem() {
        // Returns null when items is null or the index is out of range. A non-null return can
        // still be a null entry.
        if (items != null && items.size() > selectedPosition && selectedPosition >= 0) {
            return items.get(selectedPosition);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // The +1 is the trailing tip row, which is present even with a null or empty list.
        return items != null ? 1 + items.size() : 1;
    }


    public static class HistoryViewHolder extends RecyclerView.ViewHolder {

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }


    /**
     * Extends TipViewHolder, so onBindViewHolder must test for ItemViewHolder and not just
     * HistoryViewHolder.
     */
    public static class ItemViewHolder extends TipViewHolder {

        public final TextView titleView;
        public final TextView contentView;
        public final View checkBox;
        public final View contentContainer;


        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            contentView = itemView.findViewById(R.id.item_msg_content);
            checkBox = itemView.findViewById(R.id.item_msg_checkbox);
            contentContainer = itemView.findViewById(R.id.content_container);
        }

        /**
         * The check icon and the container background are switched together so the selected row is
         * highlighted in both places.
         */
        public void setChecked(boolean checked) {
            if (checkBox != null) {
                if (checked) {
                    checkBox.setBackgroundResource(R.drawable.icon_selected);
                    contentContainer.setBackgroundResource(R.drawable.bg_shape_rect_stroke_feda9d_10);
                } else {
                    checkBox.setBackgroundResource(R.drawable.icon_unselected);
                    contentContainer.setBackgroundResource(R.drawable.bg_shape_rect_0fffffff);
                }
            }
        }

        public void setContent(String content) {
            if (contentView != null) {
                contentView.setText(content);
            }
        }

        public void setTitle(String content) {
            if (titleView != null) {
                // Null or empty text hides the title so untitled rows take no vertical space.
                boolean isVisible = !TextUtils.isEmpty(content);
                titleView.setText(content);
                titleView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public static class TipViewHolder extends HistoryViewHolder {

        public TipViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
