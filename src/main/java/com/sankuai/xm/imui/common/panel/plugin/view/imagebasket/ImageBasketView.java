/*
 * Shows a horizontal strip of picked images and keeps each image's processing in step with the
 * list. The adapter owns the image list, while the processor works on the images and reports
 * status changes back to this view, which refreshes the matching row by id. Adding puts images in
 * the adapter and then starts processing them; removing one image, removing several, or clearing
 * stops their processing. When the list is left empty, all processing stops and the outer listener
 * hears that the basket is empty, while clicks on a failed image retry it here instead of reaching
 * the listener.
 */
package com.sankuai.xm.imui.common.panel.plugin.view.imagebasket;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;

import java.util.List;
import java.util.stream.Collectors;

/**
 * 图片篮容器视图
 */
public class ImageBasketView extends LinearLayout implements BanbanImageProcessor.OnImageStatusChangeListener {
    /**
     * Holds the image list; every getter below reads through it, so what the view reports matches
     * what the strip displays.
     */
    private ImageBasketAdapter adapter;
    /**
     * Assigned after the adapter's listener is installed; that listener only reads this field when
     * a row is removed or clicked, which happens after initView has finished.
     */
    private BanbanImageProcessor imageProcessor;
    
    // 接口回调
    private OnImageActionListener listener;

    public ImageBasketView(Context context) {
        this(context, null);
    }

    public ImageBasketView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBasketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_image_basket, this);
        
        // 初始化列表
        RecyclerView recyclerView = findViewById(R.id.rv_image_basket);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        
        // 初始化适配器
        adapter = new ImageBasketAdapter();
        // Row events are handled here first: removal and retry go to the processor, and only the
        // rest reach the outer listener, which may be null.
        adapter.setOnItemActionListener(new ImageBasketAdapter.OnImageActionListener() {
            @Override
            public void onImageRemoved(int position, BanbanImage image) {
                // 停止处理该图片
                if (!TextUtils.isEmpty(image.getId())) {
                    // An image with an empty id is skipped, since the processor is addressed by
                    // id.
                    imageProcessor.stopProcessImage(image.getId());
                }
                
                // 判断是否为空
                if (adapter.getImages() == null || adapter.getImages().isEmpty()) {
                    imageProcessor.stopProcessAllImages();
                    if (listener != null) {
                        listener.onImageBasketEmpty();
                    }
                }
            }
            
            @Override
            public void onImageClicked(int position, BanbanImage image) {
                // 处理不同状态
                if (image.getStatus() == BanbanImage.STATUS_UPLOAD_FAIL) {
                    // 状态为 13 时重新处理该图片
                    imageProcessor.processImage(image);
                } else if (listener != null) {
                    // 其他情况回调给外部
                    listener.onImageClicked(position, image);
                }
            }
            
            @Override
            public void onAddImageClicked() {
                if (listener != null) {
                    listener.onAddImageClicked();
                }
            }
        });
        // 关闭 change 动画
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // With change animations off, a row whose content is rebound is redrawn in place rather
        // than cross-faded.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(defaultItemAnimator);
        recyclerView.setAdapter(adapter);
        
        // 初始化图片处理器
        imageProcessor = new BanbanImageProcessor();
        imageProcessor.setOnImageStatusChangeListener(this);
    }

    /**
     * 添加图片到列表
     */
    public void addImages(List<BanbanImage> images) {
        // The adapter gets the images before processing starts, so a status change reported back
        // through onImageStatusChanged can find its row by id.
        adapter.addImages(images);
        imageProcessor.processImages(images);
    }
    
    /**
     * 获取当前所有图片
     */
    public List<BanbanImage> getImages() {
        return adapter.getImages();
    }
    
    /**
     * 获取当前所有审核成功的图片
     */
    public List<BanbanImage> getAuditSucceedImages() {
        // Builds a new list on each call; for example, three images of which one has
        // STATUS_AUDIT_SUCCEED give a one-element list.
        return adapter.getImages().stream().filter(p->p.getStatus() == BanbanImage.STATUS_AUDIT_SUCCEED).collect(Collectors.toList());
    }
    
    /**
     * 获取当前图片数量
     */
    public int getImageCount() {
        return adapter.getImageCount();
    }
    
    /**
     * 移除指定的图片
     */
    public void removeImages(List<BanbanImage> images) {
        // Null or empty input does nothing, and the empty-basket callback is not fired even if the
        // basket is already empty.
        if (images != null && !images.isEmpty()) {
            for (BanbanImage image : images) {
                adapter.removeImage(image);
                imageProcessor.stopProcessImage(image.getId());
            }
            
            // 判断是否为空
            if (adapter.getImages() == null || adapter.getImages().isEmpty()) {
                if (listener != null) {
                    listener.onImageBasketEmpty();
                }
                imageProcessor.stopProcessAllImages();
            }
        }
    }
    
    /**
     * 清空所有图片
     */
    public void clearAllImages() {
        adapter.clearAllImages();
        imageProcessor.stopProcessAllImages();
        
        // 判断是否为空
        if (adapter.getImages() == null || adapter.getImages().isEmpty()) {
            if (listener != null) {
                listener.onImageBasketEmpty();
            }
            imageProcessor.stopProcessAllImages();
        }
    }
    
    /**
     * 设置图片最大数量
     */
    public void setMaxImageCount(int maxImageCount){
        adapter.setMaxImageCount(maxImageCount);
    }
    
    /**
     * Only the id is used to locate and refresh the row in the adapter; the passed image and
     * result code are ignored.
     */
    @Override
    public void onImageStatusChanged(String imageId, BanbanImage image, int resultCode) {
        // 更新列表中对应图片的状态
        adapter.updateImageById(imageId);
    }
    
    /**
     * 设置监听器
     */
    public void setOnImageActionListener(OnImageActionListener listener) {
        // Only one listener is kept and a later call replaces it; null is allowed because each
        // call site checks for it.
        this.listener = listener;
    }
    
    /**
     * 图片操作回调接口
     */
    public interface OnImageActionListener {
        /**
         * 图片篮视图为空时的回调
         */
        void onImageBasketEmpty();

        /**
         * 点击添加图片的回调
         */
        void onAddImageClicked();

        /**
         * 点击图片的回调
         */
        void onImageClicked(int position, BanbanImage image);
    }
}
