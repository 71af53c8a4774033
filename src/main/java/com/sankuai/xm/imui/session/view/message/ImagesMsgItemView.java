/*
 * Shows an image-generation reply as a 2x2 grid of up to four images, each slot with a caption for
 * failures. initContentView must run before updateContentData: it fills imageViews and textViews
 * with the four slots, sizes them through layoutImageItem and wires each slot's click to
 * showImagePreview with its index. updateContentData stores the bound ImagesMsgEntity in entity,
 * which the click path later reads to build the preview list. Images load through Glide, from the
 * local image cache when getCachedImagePath finds a file, or else from the URL while a download
 * fills the cache.
 */
package com.sankuai.xm.imui.session.view.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.PathUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.preview.ImagePreviewFragment;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.entity.msg.ImagesMsgEntity;
import com.sankuai.xm.imui.session.entity.msg.ImagesMsgEntity.ItemImage;
import com.sankuai.xm.integration.imageloader.utils.ImageUriUtils;

import java.util.ArrayList;

public class ImagesMsgItemView extends IMBaseMsgItemView<GeneralMessage> {

    /**
     * Slot views indexed 0 to 3, matching layout containers 1 to 4; textViews uses the same
     * indexes.
     */
    public ImageView[] imageViews;
    public TextView[] textViews;
    /**
     * Entity from the last updateContentData whose extension was an ImagesMsgEntity; while it is
     * null, showImagePreview does nothing.
     */
    public ImagesMsgEntity entity;

    public ImagesMsgItemView(Context context, float scaleRatio) {
        super(context, scaleRatio);
    }

    public ImagesMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View createBottomFunctionBar() {
        // Clicking the regenerate bar hides it and asks for the message to be retried.
        TextView regenerateView = MsgItemInnerViewFactory.createMsgRegenerateView(getContext(), itemZoomRatio);
        regenerateView.setOnClickListener(view -> hideViewAndRetry(regenerateView, view));
        return regenerateView;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.im_msg_imgs_item_view;
    }

    @Override
    public void initContentView(View parentView) {
        // The arrays are allocated only once, so a later initContentView call refills the same
        // arrays instead of replacing them.
        if (imageViews == null) {
            imageViews = new ImageView[4];
        }
        if (textViews == null) {
            textViews = new TextView[4];
        }
        // Each cell is 144dp square with a 3dp gap, both scaled by itemZoomRatio; imgMargin is the
        // offset of the second row and column, e.g. 147dp at ratio 1.
        int width = (int) (ViewUtils.dp2px(getContext(), 144) * itemZoomRatio);
        int margin = (int) (ViewUtils.dp2px(getContext(), 3) * itemZoomRatio);
        int imgMargin = width + margin;
        View imgContainer1 = parentView.findViewById(R.id.im_msg_image_container_1);
        ImageView imageView1 = parentView.findViewById(R.id.im_msg_image_1);
        TextView textView1 = parentView.findViewById(R.id.im_msg_image_text_1);
        layoutImageItem(imgContainer1, 1, width, imgMargin);

        View imgContainer2 = parentView.findViewById(R.id.im_msg_image_container_2);
        ImageView imageView2 = parentView.findViewById(R.id.im_msg_image_2);
        TextView textView2 = parentView.findViewById(R.id.im_msg_image_text_2);
        layoutImageItem(imgContainer2, 2, width, imgMargin);

        View imgContainer3 = parentView.findViewById(R.id.im_msg_image_container_3);
        ImageView imageView3 = parentView.findViewById(R.id.im_msg_image_3);
        TextView textView3 = parentView.findViewById(R.id.im_msg_image_text_3);
        layoutImageItem(imgContainer3, 3, width, imgMargin);

        View imgContainer4 = parentView.findViewById(R.id.im_msg_image_container_4);
        ImageView imageView4 = parentView.findViewById(R.id.im_msg_image_4);
        TextView textView4 = parentView.findViewById(R.id.im_msg_image_text_4);
        layoutImageItem(imgContainer4, 4, width, imgMargin);

        imageViews[0] = imageView1;
        imageViews[1] = imageView2;
        imageViews[2] = imageView3;
        imageViews[3] = imageView4;

        textViews[0] = textView1;
        textViews[1] = textView2;
        textViews[2] = textView3;
        textViews[3] = textView4;

        // Container n opens the preview at index n - 1, matching the order of the entity's image
        // list.
        imgContainer1.setOnClickListener(this::onFirstImageClick);
        imgContainer2.setOnClickListener(this::onSecondImageClick);
        imgContainer3.setOnClickListener(this::onThirdImageClick);
        imgContainer4.setOnClickListener(this::onFourthImageClick);
    }

    private void onFirstImageClick(View view) {
        showImagePreview(0);
    }

    private void onSecondImageClick(View view) {
        showImagePreview(1);
    }

    private void onThirdImageClick(View view) {
        showImagePreview(2);
    }

    private void onFourthImageClick(View view) {
        showImagePreview(3);
    }

    // Returns the local file if the image is already cached, otherwise starts a download and returns null.
    public final String getCachedImagePath(String url) {
        // The cache path joins the IM client's image cache directory with the file name taken from
        // the URL.
        String path = PathUtils.join(IMClient.getInstance().getImageCachePath(), FileUtils.getFileName(url));
        if (PathUtils.exists(path)) {
            return path;
        } else {
            // null is returned whatever the download's outcome, so the caller loads from the
            // network this time and can use the file on a later bind.
            IMClient.getInstance().download(url, path, 2, true);
        }
        return null;
    }

    public final void showImagePreview(int index) {
        // Returns when no entity is bound, its list is null or the index is past the end, e.g.
        // tapping slot 4 when only three images exist.
        if (entity == null || entity.getImageList() == null || index >= entity.getImageList().size()) {
            return;
        }
        ItemImage image = entity.getImageList().get(index);
        // The tapped image itself must be valid with a non-empty URL, otherwise the tap is
        // ignored.
        if (image != null && image.isValid() && !TextUtils.isEmpty(image.getImgUrl())) {
            if (sessionContext != null && getContext() instanceof FragmentActivity) {
                // Download and share in the preview are enabled only when the message style is 1.
                boolean isRight = uiMessage.getStyle() == 1;
                ArrayList<String> imageList = new ArrayList<>();
                int position = 0;
                int selectIndex = 0;
                for (ItemImage item : entity.getImageList()) {
                    // The preview list keeps only valid images with URLs, so the tapped index is
                    // remapped: selectIndex is the list size just before the tapped item is added.
                    // With [A valid, B invalid, C valid] and index 2, imageList holds [A] when C
                    // is reached, so selectIndex is 1 and points at C.
                    if (position++ == index) {
                        selectIndex = imageList.size();
                    }
                    if (item != null && item.isValid() && !TextUtils.isEmpty(item.getImgUrl())) {
                        imageList.add(item.getImgUrl());
                    }
                }
                // The preview opens as a fragment tagged "images" on the hosting activity,
                // carrying the session's agent info and the full-size URLs.
                ImagePreviewFragment.ImagePreviewBuilder.create()
                        .setAgentInfo(sessionContext.getAgentInfo())
                        .setCid("c_smartassistant_w5ho3tjk")
                        .setSelectIndex(selectIndex).setUrlList(imageList).setDownload(isRight).setShare(isRight).build()
                        .show((FragmentActivity) getContext(), "images");
            }
        }
    }

    // Lays the four images out as a 2x2 grid.
    public final void layoutImageItem(View root, int position, int imgWidth, int imgMargin) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imgWidth, imgWidth);
        // Position 1 stays at the origin, 2 shifts right, 3 shifts down and any other value shifts
        // both, giving top-left, top-right, bottom-left and bottom-right cells.
        if (position == 1) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else if (position == 2) {
            layoutParams.setMargins(imgMargin, 0, 0, 0);
        } else if (position == 3) {
            layoutParams.setMargins(0, imgMargin, 0, 0);
        } else {
            layoutParams.setMargins(imgMargin, imgMargin, 0, 0);
        }
        root.setLayoutParams(layoutParams);
    }

    @Override
    public void updateContentData(UIMessage<GeneralMessage> uiMessage) {
        if (uiMessage.getExtensionObj() instanceof ImagesMsgEntity) {
            ImagesMsgEntity entity = (ImagesMsgEntity) uiMessage.getExtensionObj();
            this.entity = entity;
            int size = entity.getImageList().size();
            // Only the first four images are shown; slots past the list size get the fixed failure
            // text and a plain default background.
            int total = Math.min(size, 4);
            for (int i = 0; i < 4; i++) {
                if (i >= total) {
                    if (textViews != null && textViews[i] != null) {
                        textViews[i].setText("图像生成失败");
                    }
                    if (imageViews != null && imageViews[i] != null) {
                        imageViews[i].setImageDrawable(null);
                        imageViews[i].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.im_image_msg_default_color));
                    }
                } else {
                    ItemImage image = entity.getImageList().get(i);
                    // A null entry is skipped, so that slot keeps whatever text and image it
                    // showed before.
                    if (image == null) {
                        continue;
                    }
                    if (textViews != null && textViews[i] != null) {
                        // An invalid image shows its fail reason; a valid one clears the caption.
                        if (!image.isValid()) {
                            textViews[i].setText(image.getFailReason());
                        } else {
                            textViews[i].setText("");
                        }
                    }
                    if (imageViews != null && imageViews[i] != null) {
                        // The grid prefers the scaled URL and falls back to the full URL.
                        String url = image.getScaledImgUrl();
                        if (TextUtils.isEmpty(url)) {
                            url = image.getImgUrl();
                        }
                        if (!TextUtils.isEmpty(url)) {
                            String cachedPath = getCachedImagePath(url);
                            // An empty cached path means the file is not cached yet, so Glide
                            // loads the remote URL; otherwise it loads the local file as a URI.
                            if (TextUtils.isEmpty(cachedPath)) {
                                com.bumptech.glide.Glide.with(getContext()).load(url).into(imageViews[i]);
                            } else {
                                com.bumptech.glide.Glide.with(getContext()).load(ImageUriUtils.fromPath(cachedPath)).into(imageViews[i]);
                            }
                        } else {
                            // With no usable URL the cell is left blank on the default background
                            // colour.
                            imageViews[i].setImageDrawable(null);
                            imageViews[i].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.im_image_msg_default_color));
                        }
                    }
                }
            }
        } else {
            // An extension object of another type marks all four slots as failed, and the raw
            // extension is logged for diagnosis.
            for (int i = 0; i < 4; i++) {
                if (textViews != null && textViews[i] != null) {
                    textViews[i].setText("图像生成失败");
                }
                if (imageViews != null && imageViews[i] != null) {
                    imageViews[i].setImageDrawable(null);
                    imageViews[i].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.im_image_msg_default_color));
                }
            }
            LogUtil.reportLoganWithTag("IMBaseMsgItemView", "ImagesMsgItemView getExtensionObj 强转失败：" + uiMessage.getRawMsg().getExtension());
        }
    }

    @Override
    public boolean isCustomBackground() {
        return true;
    }

    private void hideViewAndRetry(TextView currentView, View view) {
        // The regenerate bar is hidden before the retry is sent, so it is not shown while the
        // retry runs.
        ViewUtils.setViewVisibility(View.GONE, currentView);
        sendRetryMessage();
    }

    @Override
    public boolean isEnableShowBottomFunctionBarView() {
        // The bottom bar is allowed only for the session's last message, and never without a
        // session context.
        return sessionContext != null && sessionContext.isLastMessage(uiMessage.getRawMsg().getMsgId());
    }
}
