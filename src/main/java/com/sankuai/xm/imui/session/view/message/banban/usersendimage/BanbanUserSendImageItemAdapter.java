/*
 * Supplies a horizontal RecyclerView with one fixed-width thumbnail per image URL. setImages
 * replaces the whole list and triggers a full rebind. onBindViewHolder sets each item's end margin
 * and loads a width-scaled URL. Only after that image is ready does it attach a click handler,
 * which passes the position and the unscaled URL to the registered OnImageActionListener. Every
 * row uses the same view type and layout.
 */
package com.sankuai.xm.imui.session.view.message.banban.usersendimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ImageLoader;
import com.meituan.like.android.common.utils.ViewUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestListener;
import com.squareup.picasso.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint suppression covers setImages, which swaps the whole list and rebinds every row at once.
 */
@SuppressLint("NotifyDataSetChanged")
public class BanbanUserSendImageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter owns this list, and setImages copies the caller's elements into it, so later
     * changes to the caller's list do not change the rows.
     */
    public final List<String> images = new ArrayList<>();
    public final int itemSpacing;
    public final int lastItemEndMargin;
    public final int imageWidth;
    public OnImageActionListener listener;

    public BanbanUserSendImageItemAdapter(Context context) {
        // All three pixel sizes are fixed at construction from the given context's density, so at
        // density 3 the values are 24px spacing, 36px end margin and 255px image width.
        itemSpacing = ViewUtils.dp2px(context, 8.0F);
        lastItemEndMargin = ViewUtils.dp2px(context, 12.0F);
        imageWidth = ViewUtils.dp2px(context, 85.0F);
    }

    /**
     * Appends a width suffix only to URLs that ImageLoader.isVenusUrl accepts; with imageWidth 255
     * "x.jpg" becomes "x.jpg@255w". Other URLs pass through unchanged.
     */
    public final String scaleUrl(String url) {
        if (ImageLoader.isVenusUrl(url)) {
            return url + "@" + imageWidth + "w";
        }
        return url;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_banban_user_send_image, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            final ImageViewHolder imageHolder = (ImageViewHolder) holder;
            final String url = images.get(position);
            ViewGroup.MarginLayoutParams itemParams = (ViewGroup.MarginLayoutParams) imageHolder.itemView.getLayoutParams();

            // Both branches write the margin because holders are recycled. With three images,
            // positions 0 and 1 get itemSpacing and position 2 gets lastItemEndMargin.
            if (position == images.size() - 1) {
                itemParams.setMarginEnd(lastItemEndMargin);
            } else {
                itemParams.setMarginEnd(itemSpacing);
            }
            // 应用Margin变更
            imageHolder.itemView.setLayoutParams(itemParams);
            // Clears a listener left over from an earlier binding of this recycled holder, so a
            // tap before the new image loads, or after it fails, does nothing.
            imageHolder.imageView.setOnClickListener(null);

            Picasso.with(imageHolder.itemView.getContext()).load(scaleUrl(url))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .error(R.drawable.bg_banban_image_load_error)
                    .listener(new RequestListener<Object, Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, boolean isFirstResource, boolean cacheSource) {
                    // The click handler is attached only once the load succeeds. Returning false
                    // lets the request still place the drawable into the view.
                    imageHolder.imageView.setOnClickListener(v -> notifyImageClicked(position, url, v));
                    return false;
                }

                @Override
                public boolean onException(Exception e, Object model, boolean isFirstResource) {
                    // Returning false leaves failure handling to the request, which has an error
                    // drawable set; no click listener is attached for a failed image.
                    return false;
                }
            }).into(imageHolder.imageView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /**
     * A null argument empties the list, leaving no rows.
     */
    public void setImages(List<String> newImages) {
        images.clear();
        if (newImages != null) {
            images.addAll(newImages);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the click when no listener has been registered.
     */
    private void notifyImageClicked(int position, String url, View view) {
        if (listener != null) {
            listener.onImageClicked(position, url);
        }
    }

    public void setListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    public interface OnImageActionListener {
        void onImageClicked(int position, String url);
    }

    /**
     * Looks up iv_image once per holder, so binding does not search the view tree again.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_image);
        }
    }
}
