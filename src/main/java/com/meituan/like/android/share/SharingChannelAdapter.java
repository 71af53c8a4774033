/*
 * Binds a list of ShareChannel objects into share cells, with an optional screenshot thumbnail
 * cell. A channel whose share type is -1 gets the thumbnail layout, and Glide loads its image
 * using the label of a PlaceholderChannel. Every other channel shows an icon and a name and
 * forwards clicks to a weakly held ItemClickListener. The list is held by reference, so changes to
 * it are shown only after the usual RecyclerView notify calls.
 */
package com.meituan.like.android.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.share.channel.PlaceholderChannel;
import com.meituan.like.android.share.channel.ShareChannel;

import java.lang.ref.WeakReference;
import java.util.List;

public class SharingChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held weakly so the adapter does not keep the hosting screen alive. Clicks are dropped once
     * the listener has been garbage-collected.
     */
    public final WeakReference<ItemClickListener> listenerRef;
    public final List<ShareChannel> channels;

    public SharingChannelAdapter(ItemClickListener listener, List<ShareChannel> channels) {
        this.listenerRef = new WeakReference<>(listener);
        this.channels = channels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == CustomViewType.SCREEN_SHOT_THUMBNAIL) {
            View thumbnailView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_screen_shot_thumbnail, viewGroup, false);
            return new ThumbnailViewHolder(thumbnailView);
        }

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_sharing_channel, viewGroup, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        ShareChannel channel = channels.get(position);
        // Share type -1 selects the thumbnail cell; every other channel uses the standard
        // icon-and-name cell.
        if (channel != null && channel.getShareType() == -1) {
            return CustomViewType.SCREEN_SHOT_THUMBNAIL;
        }
        return CustomViewType.DEFAULT_VIEW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ChannelViewHolder) {
            // The click lambda captures the position at bind time, so if items move without a
            // rebind, the click reports the channel at the old index.
            holder.itemView.setOnClickListener(view -> onChannelClick(position, view));
            ChannelViewHolder viewHolder = (ChannelViewHolder) holder;
            viewHolder.getIcon().setImageResource(channels.get(position).getIconRes());
            viewHolder.getNameView().setText(channels.get(position).getChannelName());
            float leftMargin = 0.0f;
            float rightMargin = 0.0f;
            // Only the first and last channel cells get a 7 dp outer margin. Middle cells get zero
            // on both sides, which also resets margins left over from recycling. A one-item list
            // takes only the position 0 branch, so it gets only the left margin.
            if (position == 0) {
                leftMargin = 7;
                rightMargin = 0.0f;
            } else if (position == getItemCount() - 1) {
                leftMargin = 0.0f;
                rightMargin = 7;
            }
            // The cast relies on the parent being a RecyclerView, whose LayoutParams extend
            // MarginLayoutParams.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();
            params.setMargins(ViewUtils.dp2px(holder.itemView.getContext(), leftMargin), 0, ViewUtils.dp2px(holder.itemView.getContext(), rightMargin), 0);
            holder.itemView.setLayoutParams(params);
        } else if (holder instanceof ThumbnailViewHolder) {
            Context context = holder.itemView.getContext();
            ShareChannel channel = channels.get(position);
            // Only a PlaceholderChannel supplies an image source; its label is used as the
            // location to load.
            String thumbnailUrl = "";
            if (channel instanceof PlaceholderChannel) {
                thumbnailUrl = ((PlaceholderChannel) channel).getLabel();
            }
            // Memory and disk caching are both off, so each bind loads the source again even if
            // its location is unchanged. The request is sized to 40 by 86 dp.
            Glide.with(context).load(thumbnailUrl)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.bg_seesion_default)
                    .error(R.drawable.bg_seesion_default)
                    .override(ViewUtils.dp2px(context, 40f), ViewUtils.dp2px(context, 86f))
                    .into(((ThumbnailViewHolder) holder).getThumbnail());
        }
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    private void onChannelClick(int position, View view) {
        if (listenerRef.get() != null) {
            listenerRef.get().onItemClick(channels.get(position));
        }
    }

    public interface ItemClickListener {
        void onItemClick(ShareChannel channel);
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView nameView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_channel_icon);
            nameView = itemView.findViewById(R.id.tv_channel_name);
        }

        public ImageView getIcon() {
            return icon;
        }

        public TextView getNameView() {
            return nameView;
        }
    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_screen_shot_thumbnail);
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }
    }

    /**
     * These values are returned by getItemViewType and tested in onCreateViewHolder. Any value
     * other than SCREEN_SHOT_THUMBNAIL builds a channel cell.
     */
    private static class CustomViewType {
        public static final int SCREEN_SHOT_THUMBNAIL = 1;
        public static final int DEFAULT_VIEW = 2;
    }
}
