/*
 * Binds share items to grid cells, each showing an icon, a name and, when labels are supplied and
 * the context is a ShareActivity, a bubble label. Bubble cells wait for a layout pass to measure
 * the label. Only labels whose laid-out width is above zero and at most 32dp are shown, stored on
 * the item and shifted by the saved base margin. On that path, the click handler and the last-item
 * onModelView callback are attached inside the layout callback. Plain cells attach them straight
 * away. Both listeners are set through setters and are checked for null before each call.
 */
package com.sankuai.android.share.keymodule.SharePanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sankuai.android.share.ShareActivity;
import com.sankuai.android.share.ShareIdRes;
import com.sankuai.android.share.ShareLayoutRes;
import com.sankuai.android.share.bean.ShareItemBean;
import com.sankuai.android.share.common.util.DimenUtils;

import java.util.HashMap;
import java.util.List;

public class ShareRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<ShareItemBean> items;
    /**
     * Only checked for emptiness to pick the bubble path; the label text itself comes from
     * ShareActivity.getLabel by item key.
     */
    public HashMap<String, String> labels;
    public OnShareItemClickListener itemClickListener;
    public OnShareModelViewListener modelViewListener;

    public ShareRecycleViewAdapter(
            Context context, List<ShareItemBean> itemBeans, HashMap<String, String> labels) {
        this.context = context;
        this.items = itemBeans;
        this.labels = labels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(
                LayoutInflater.from(context)
                        .inflate(
                                ShareLayoutRes.share_griditem_base_share,
                                parent,
                                false
                        )
        );
    }

    /**
     * Returns null for any out-of-range position, which covers every position when items is null,
     * because getItemCount is then 0.
     */
    public final ShareItemBean getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            // 返回分享项目
            return items.get(position);
        }
        // 返回空值
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final ShareItemBean item = getItem(position);
            if (item == null) {
                return;
            }

            // A drawable on the item takes priority over its resource id.
            if (item.getIconDrawable() != null) {
                itemHolder.icon.setImageDrawable(item.getIconDrawable());
            } else {
                itemHolder.icon.setImageResource(item.getIconResId());
            }
            itemHolder.nameText.setText(item.getName());

            if (labels != null && labels.size() > 0) {
                if (context instanceof ShareActivity) {
                    // Read by the item's key from the activity, not from this adapter's labels
                    // map.
                    final String label = ((ShareActivity) context).getLabel(item.getKey());
                    itemHolder.bubbleText.setText(label);
                    // The text layout width is only known after layout, so measuring and
                    // positioning wait for the next global layout pass.
                    itemHolder.bubbleText.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int width = itemHolder.bubbleText.getLayout().getWidth();
                                    // For example, if 32dp converts to 96px, an 80px label is
                                    // stored as the item's bubble and a 100px one is not.
                                    if (width > 0 && width <= DimenUtils.dp2px(context, 32.0F)) {
                                        // Uses the position captured at bind time to change the
                                        // list entry itself, not just the view.
                                        items.get(position).setBubble(label);
                                    }

                                    // Attached only once the layout pass runs, so a bubble cell
                                    // has no click handler until its first layout after binding.
                                    itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (itemClickListener != null) {
                                                itemClickListener.onItemClick(items.get(position));
                                            }
                                        }
                                    });
                                    // Fires for the last position once per bind, because the
                                    // listener removes itself after one pass; rebinding that cell
                                    // fires it again.
                                    if (position == items.size() - 1) {
                                        if (modelViewListener != null) {
                                            modelViewListener.onModelView(items);
                                        }
                                    }
                                    // Repeats the width test: labels that fit are shown, and the
                                    // rest stay in place but invisible.
                                    if (width > 0 && width <= DimenUtils.dp2px(context, 32.0F)) {
                                        itemHolder.bubbleText.setVisibility(View.VISIBLE);
                                        // Uses the view's own width, not the text layout width, to
                                        // centre the bubble.
                                        int newWidth = itemHolder.bubbleText.getWidth();
                                        ConstraintLayout.LayoutParams params =
                                                ((ConstraintLayout.LayoutParams) itemHolder.bubbleText.getLayoutParams());
                                        // Shifts the bubble so its centre lands 15dp right of the
                                        // original margin. For example, with 15dp at 45px and a
                                        // 40px-wide bubble, leftMargin is the original plus 25.
                                        if (!itemHolder.bubbleMarginSaved) {
                                            // The original margin is saved once per holder, so a
                                            // recycled holder shifts from the layout value rather
                                            // than adding the shift again on each bind.
                                            itemHolder.bubbleBaseLeftMargin = params.leftMargin;
                                            itemHolder.bubbleMarginSaved = true;
                                        }
                                        params.leftMargin = itemHolder.bubbleBaseLeftMargin
                                                + DimenUtils.dp2px(context, 15.0F) - newWidth / 2;
                                        itemHolder.bubbleText.setLayoutParams(params);
                                        // Removing the listener after its first call limits
                                        // measuring and positioning to one pass per bind.
                                        itemHolder.bubbleText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    } else {
                                        // INVISIBLE keeps the bubble's space in the cell, so the
                                        // grid layout does not change when a label is dropped.
                                        itemHolder.bubbleText.setVisibility(View.INVISIBLE);
                                        itemHolder.bubbleText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                }
                            });
                }
            } else {
                // Without labels, the bound item is captured directly and the click handler is
                // attached at bind time.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(item);
                        }
                    }
                });
                // Signals that the last cell has been bound, passing the whole list.
                if (position == items.size() - 1) {
                    if (modelViewListener != null) {
                        modelViewListener.onModelView(items);
                    }
                }
            }
        }
    }


    public void setModelViewListener(OnShareModelViewListener modelViewListener) {
        this.modelViewListener = modelViewListener;
    }

    public void setItemClickListener(OnShareItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null
                ? 0
                : items.size();
    }

    /**
     * Inner class, so each holder can reach the adapter's context and items.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView bubbleText;
        public ImageView icon;
        /**
         * Set the first time this holder positions a bubble; it is never cleared, so
         * bubbleBaseLeftMargin keeps the layout's original left margin.
         */
        public boolean bubbleMarginSaved;
        public int bubbleBaseLeftMargin;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ShareIdRes.share_image);
            nameText = itemView.findViewById(ShareIdRes.share_name);
            bubbleText = itemView.findViewById(ShareIdRes.share_shareBubbleTextView);
        }
    }

    /**
     * Receives the item behind a tapped cell; on the bubble path this may be the list entry after
     * its bubble was set.
     */
    public interface OnShareItemClickListener {
        void onItemClick(ShareItemBean item);
    }

    /**
     * Receives the full item list after the last position has been bound.
     */
    public interface OnShareModelViewListener {
        void onModelView(List<ShareItemBean> items);
    }
}
