/*
 * Binds MenuEntity items into grid cells of icon and label, and forwards taps by position to one
 * onClickItemListener. The list is held by reference, so the owner's changes show after a notify
 * call. Because holders are reused, each bind resets the icon, clears any GIF and sets the text
 * again. A tap may then replace the icon with the entity's GIF and apply its click text and color.
 */
package com.meituan.like.android.common.view.popmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;

import java.util.List;

public class PopWindowRecycleAdapter extends RecyclerView.Adapter<PopWindowRecycleAdapter.ViewHolder> {

    /**
     * When set, labels wrap their text with 8 dp side padding instead of keeping the layout's
     * width.
     */
    private boolean itemWrapContent;

    private final List<MenuEntity> mList;

    public interface onClickItemListener {
        void onClick(int position);
    }

    private final Context mContext;

    private onClickItemListener listener;

    public PopWindowRecycleAdapter(Context mContext, List<MenuEntity> mList) {

        this.mContext = mContext;

        this.mList = mList;
    }

    /**
     * View state is reset first because a recycled holder may still show the previous item's GIF
     * or icon; an icon id of 0 removes the background.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PopWindowRecycleAdapter.ViewHolder holder, int position) {
        MenuEntity menuEntity = mList.get(position);
        int iconResourceId = menuEntity.getMenuIcon();
        String menuText = menuEntity.getMenuText();
        Context context = holder.itemView.getContext();

        holder.iv_pop_icon.setVisibility(View.VISIBLE);
        Glide.clear(holder.iv_pop_gif);
        if (iconResourceId != 0) {
            holder.iv_pop_icon.setBackgroundResource(iconResourceId);
        } else {
            holder.iv_pop_icon.setBackground(null);
        }
        holder.tv_pop_func.setText(menuText);
        // A color is applied only when non-empty; a string that Color.parseColor rejects is logged
        // and skipped.
        if (!TextUtils.isEmpty(menuEntity.getMenuTextColor())) {
            try {
                holder.tv_pop_func.setTextColor(Color.parseColor(menuEntity.getMenuTextColor()));
            }catch (Exception e){
                LogUtil.logDebug(() -> "holder.tv_pop_func.setTextColor error:"+e);
            }
        }

        // The position captured at bind time goes to the listener first, so the owner's handler
        // runs before any GIF replaces the icon.
        holder.pop_item.setOnClickListener(v -> {
            listener.onClick(position);
            if (menuEntity.getMenuAnimGif() != 0) {
                Glide.with(context)
                        .load(menuEntity.getMenuAnimGif())
                        .asGif()
                        .into(holder.iv_pop_gif);
                holder.iv_pop_icon.setVisibility(View.GONE);
                if(!TextUtils.isEmpty(menuEntity.clickText)){
                    holder.tv_pop_func.setText(menuEntity.clickText);
                }
                if(!TextUtils.isEmpty(menuEntity.clickTextColor)){
                    try {
                        holder.tv_pop_func.setTextColor(Color.parseColor(menuEntity.clickTextColor));
                    }catch (Exception e){
                        LogUtil.logDebug(() -> "holder.tv_pop_func.setTextColor error:"+e);
                    }
                }
            }
        });
        // The width change and padding apply to the label only when itemWrapContent is set.
        if(itemWrapContent){
            ViewGroup.LayoutParams layoutParams = holder.tv_pop_func.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.tv_pop_func.setLayoutParams(layoutParams);
            holder.tv_pop_func.setPadding(ViewUtils.dp2px(context, 8f),0,ViewUtils.dp2px(context, 8f),0);
        }
    }

    @NonNull
    @Override
    public PopWindowRecycleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_common_pop_window, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mList == null ? 0 : mList.size();
    }

    public void setItemWrapContent(boolean itemWrapContent) {
        this.itemWrapContent = itemWrapContent;
    }

    /**
     * Caches the four child views, looked up once for each inflated item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View pop_item;
        private final ImageView iv_pop_gif;
        private final ImageView iv_pop_icon;
        private final TextView tv_pop_func;

        public ViewHolder(View itemView) {

            super(itemView);

            pop_item = itemView.findViewById(R.id.pop_item);
            iv_pop_gif = itemView.findViewById(R.id.iv_pop_gif);
            iv_pop_icon = itemView.findViewById(R.id.iv_pop_icon);
            tv_pop_func = itemView.findViewById(R.id.tv_pop_func);
        }
    }

    /**
     * The click handler calls this listener directly, so it is expected to be set before items are
     * tapped.
     */
    public void setOnClickItemListener(onClickItemListener listener) {
        this.listener = listener;
    }
}
