/*
 * Shows the picked images in a RecyclerView followed by one add button, which is present only
 * while the image count is below a maximum of 9 by default. Each image cell reflects its status: a
 * loading animation while uploading or auditing, an overlay with a hint after an upload or audit
 * failure, and the uploaded picture once the audit passes. Click and remove actions go to one
 * listener, and list changes use item-level notifications so the add button appears and disappears
 * with the count.
 */
package com.sankuai.xm.imui.common.panel.plugin.view.imagebasket;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ViewUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestListener;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class ImageBasketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only images are stored here; the add button is an extra position after them and never an
     * entry in this list.
     */
    private final List<BanbanImage> images = new ArrayList<>();
    /**
     * Changing this through setMaxImageCount redraws everything; addImages and getItemCount both
     * cap against it.
     */
    private int maxImageCount = 9; // 默认最大图片数，可根据需求调整
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADD = 1;
    private OnImageActionListener listener;

    public interface OnImageActionListener {
        void onImageClicked(int position, BanbanImage image);
        void onImageRemoved(int position, BanbanImage image);
        void onAddImageClicked();
    }

    public void setOnItemActionListener(OnImageActionListener listener) {
        this.listener = listener;
    }
    
    /**
     * With 3 images, positions 0 to 2 are images and position 3 is the add button.
     */
    @Override
    public int getItemViewType(int position) {
        // 如果位置小于当前图片列表大小，显示图片
        // 否则，显示添加按钮
        return position < images.size() ? TYPE_IMAGE : TYPE_ADD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_basket, parent, false);
            return new ImageViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_add_image, parent, false);
            return new AddViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            BanbanImage image = images.get(position);
            // Only the first cell gets a 9dp start margin; the others reset it to 0 because
            // recycled views keep their old margins.
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) imageViewHolder.itemView.getLayoutParams();
            if (position == 0) {
                layoutParams.setMarginStart(ViewUtils.dp2px(imageViewHolder.itemView.getContext(), 9.0F));
            } else {
                layoutParams.setMarginStart(0);
            }
            imageViewHolder.itemView.setLayoutParams(layoutParams);
            updateImageViewByStatus(imageViewHolder, image);

            // 点击图片
            imageViewHolder.ivImage.setOnClickListener(v -> {
                // The position is read at click time because earlier removals can shift it after
                // binding, while the image passed is the one bound here.
                int clickedPosition = imageViewHolder.getAdapterPosition();
                if (listener != null && clickedPosition != RecyclerView.NO_POSITION) {
                    listener.onImageClicked(clickedPosition, image);
                }
            });

            // 点击删除按钮
            imageViewHolder.icClose.setOnClickListener(v -> {
                // Checking against the list size guards against a holder whose position is stale;
                // the image is fetched before removal so the listener still receives it.
                int currentPosition = imageViewHolder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION && currentPosition < images.size()) {
                    BanbanImage removedImage = images.get(currentPosition);
                    removeImage(currentPosition);
                    if (listener != null) {
                        listener.onImageRemoved(currentPosition, removedImage);
                    }
                }
            });
        } else if (holder instanceof AddViewHolder) {
            // 点击添加按钮
            ((AddViewHolder) holder).addButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAddImageClicked();
                }
            });
        }
    }

    /**
     * The holder's GIF flag keeps repeated binds during upload and audit from restarting the
     * loading animation, and the other handled states clear it. Upload succeed has no case, so the
     * cell keeps what it showed before, normally the loading state, until the audit result
     * arrives.
     */
    private void updateImageViewByStatus(ImageViewHolder holder, BanbanImage image) {
        if (holder == null || image == null) return;
        int status = image.getStatus();
        switch (status) {
            case BanbanImage.STATUS_AUDIT_FAIL:
                holder.flImageCover.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
                holder.llImageFailedHint.setVisibility(View.VISIBLE);
                holder.ivImageUploadFailed.setVisibility(View.GONE);
                holder.tvHint.setVisibility(View.VISIBLE);
                holder.tvHint.setText("图片违规\n换一张吧");
                holder.resetLoadingState();
                break;
            case BanbanImage.STATUS_AUDIT_SUCCEED:
                // Loads the uploaded picture from its online URL and hides the cover only when it
                // is ready, so a failed load leaves the cover in place.
                Picasso.with(holder.itemView.getContext())
                        .load(image.getOnlineUrl())
                        .listener(new RequestListener<Object, Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable resource,
                                                           Object model,
                                                           boolean isFirstResource,
                                                           boolean isFromCache) {
                                    holder.flImageCover.setVisibility(View.GONE);
                                return false;
                            }
                            @Override
                            public boolean onException(Exception e,
                                                       Object model,
                                                       boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(holder.ivImage);
                holder.resetLoadingState();
                break;
            case BanbanImage.STATUS_UPLOAD_FAIL:
                holder.flImageCover.setVisibility(View.VISIBLE);
                holder.ivLoading.setVisibility(View.GONE);
                holder.llImageFailedHint.setVisibility(View.VISIBLE);
                holder.ivImageUploadFailed.setVisibility(View.VISIBLE);
                holder.tvHint.setVisibility(View.VISIBLE);
                holder.tvHint.setText("点击重试");
                holder.resetLoadingState();
                break;
            case BanbanImage.STATUS_INITIAL:
            case BanbanImage.STATUS_UPLOADING:
            case BanbanImage.STATUS_AUDITING:
                // Already animating from an earlier bind, so the views are left untouched.
                if (holder.isLoadingGifShowing()) {
                    return;
                }
                holder.flImageCover.setVisibility(View.VISIBLE);
                holder.llImageFailedHint.setVisibility(View.GONE);
                holder.ivLoading.setVisibility(View.VISIBLE);
                Picasso.with(holder.itemView.getContext())
                        .load(R.drawable.loading_white)
                        .asGif()
                        .into(holder.ivLoading);
                holder.setLoadingGifShowing(true);
                break;
        }
    }

    /**
     * With max 9, 4 images give 5 items and 9 images give 9 items with no add button.
     */
    @Override
    public int getItemCount() {
        // 显示的图片数量 + 添加按钮（如果未达到最大数量）
        return images.size() < maxImageCount ? images.size() + 1 : images.size();
    }
    
    /**
     * Adds only as many images as there are free slots and drops the rest; with 7 of 9 present and
     * 5 offered, only the first 2 are added, at positions 7 and 8.
     */
    public void addImages(List<BanbanImage> newImages) {
        if (newImages == null || newImages.isEmpty()) return;
        
        int oldSize = images.size();
        int remainingSlots = maxImageCount - oldSize;
        if (remainingSlots <= 0) return;
        
        int countToAdd = Math.min(newImages.size(), remainingSlots);
        List<BanbanImage> subList = newImages.subList(0, countToAdd);
        
        boolean wasAddButtonVisible = oldSize < maxImageCount;
        
        images.addAll(subList);
        
        notifyItemRangeInserted(oldSize, countToAdd);
        // In that example the add button, first at position 7, was pushed to position 9 by the
        // insert and is removed there because the list is now full.
        if (wasAddButtonVisible && images.size() >= maxImageCount) {
            notifyItemRemoved(images.size());
        }
    }

    public void removeImage(int position) {
        if (position < 0 || position >= images.size()) return;

        images.remove(position);
        notifyItemRemoved(position);
        // The item that moves to position 0 needs a rebind to get the first-item margin.
        if (position == 0 && !images.isEmpty()) {
            notifyItemChanged(0);
        }

        // 如果删除后图片数量小于最大数量，可能需要显示添加按钮
        if (images.size() == maxImageCount - 1) {
            notifyItemInserted(images.size());
        }
    }

    public void setImages(List<BanbanImage> imageList) {
        images.clear();
        if (imageList != null) {
            images.addAll(imageList);
        }
        notifyDataSetChanged();
    }

    public void setMaxImageCount(int maxCount) {
        this.maxImageCount = maxCount;
        notifyDataSetChanged();
    }

    public int getImageCount() {
        return images.size();
    }

    /**
     * 清空所有图片
     */
    public void clearAllImages() {
        images.clear();
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the first cell whose id matches; an unknown id changes nothing.
     */
    public void updateImageById(String imageId) {
        if (imageId == null) return;
        for (int i = 0; i < images.size(); i++) {
            BanbanImage image = images.get(i);
            if (imageId.equals(image.getId())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void removeImage(BanbanImage imageToRemove) {
        if (imageToRemove == null) return;
        // indexOf relies on BanbanImage.equals, so matching is by id; an image not in the list
        // gives -1, which removeImage(int) ignores.
        int index = images.indexOf(imageToRemove);
        removeImage(index);
    }

    public List<BanbanImage> getImages() {
        // Returns a new list, so callers cannot change the adapter's list without notifications,
        // though the image objects themselves are shared.
        return new ArrayList<>(images);
    }

    // 图片ViewHolder
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivImage;
        public FrameLayout flImageCover;
        public LinearLayout llImageFailedHint;
        public ImageView ivLoading;
        public ImageView ivImageUploadFailed;
        public TextView tvHint;
        public ImageView icClose;
        /**
         * Tracks whether this holder's loading GIF is running; it belongs to the holder and is
         * cleared only by resetLoadingState in the failure and audit-passed states.
         */
        private boolean isLoadingGifShowing = false;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            flImageCover = itemView.findViewById(R.id.fl_image_cover);
            llImageFailedHint = itemView.findViewById(R.id.ll_failed_hint);
            ivLoading = itemView.findViewById(R.id.iv_loading);
            ivImageUploadFailed = itemView.findViewById(R.id.iv_upload_failed);
            tvHint = itemView.findViewById(R.id.tv_image_hint);
            icClose = itemView.findViewById(R.id.iv_close);
        }
        
        public void resetLoadingState() {
            isLoadingGifShowing = false;
        }
        
        public boolean isLoadingGifShowing() {
            return isLoadingGifShowing;
        }
        
        public void setLoadingGifShowing(boolean isLoadingGifShowing) {
            this.isLoadingGifShowing = isLoadingGifShowing;
        }
    }

    // 添加按钮ViewHolder
    public static class AddViewHolder extends RecyclerView.ViewHolder {
        public ImageView addButton;

        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.iv_add);
        }
    }
}
