/*
 * Shows the first image of an image message as one picture sized from the image's own proportions.
 * updateContentData starts a fetch only when the URL differs from currentImageUrl. When the
 * drawable arrives, adjustImageView computes a size, loads the image into the view and the tap
 * handler is enabled; a failed fetch shows a fixed square error image. currentImageUrl is shared
 * state that lets a late callback for an earlier URL be ignored after the view is rebound.
 * initContentView must run first, because it computes the width limits used here.
 */
package com.sankuai.xm.imui.session.view.message.banban.usersendimage;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.preview.ImagePreviewFragment;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.entity.msg.BanbanUserSendImageMsgEntity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestListener;
import com.squareup.picasso.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class BanbanUserSendSingleImageItemView extends IMBaseMsgItemView<GeneralMessage> {

    public ImageView imageView;
    public int maxImageWidth;
    public int mediumImageWidth;
    public int minImageWidth;

    /**
     * Holds the URL of the last image requested, not necessarily one that loaded. It is compared
     * in updateContentData to skip reloads and in adjustImageView to drop stale callbacks.
     */
    public String currentImageUrl;

    public BanbanUserSendSingleImageItemView(@NonNull Context context, float containerPadding) {
        super(context, containerPadding);
    }

    @Override
    public void initContentView(View contentView) {
        imageView = contentView.findViewById(R.id.iv_single_image);
        // 计算最大宽度为手机宽度的70%
        maxImageWidth = ViewUtils.getScreenWidth(getContext()) * 70 / 100;
        // Multiplying before dividing keeps integer precision. A 1080px screen gives 756px for the
        // maximum width and 540px for the medium width.
        mediumImageWidth = ViewUtils.getScreenWidth(getContext()) * 50 / 100;
        // This size is used only for the square error image shown when a fetch fails.
        minImageWidth = ViewUtils.dp2px(getContext(), 75.0F);
    }

    @Override
    public void onContentClick(View contentView) {
        super.onContentClick(contentView);
        // 处理多选状态
        onMsgSelectStatusChange();
    }

    /**
     * 根据图片原始尺寸调整ImageView宽高
     *
     * @param imageView ImageView
     * @param path      图片链接
     * @param width     原始宽度
     * @param height    原始高度
     */
    public final void adjustImageView(ImageView imageView, String path, int width, int height) {
        // Non-positive sizes leave the view unchanged; a drawable with no intrinsic size reports
        // -1 here.
        if (width > 0 && height > 0) {
            try {
                int resultWidth;
                int resultHeight;
                //宽大于高进行缩放
                if (width > height) {
                    // For a landscape image on a 1080px screen, 2000x1000 becomes 756x378.
                    resultWidth = maxImageWidth;
                    resultHeight = (resultWidth * height) / width;
                } else if (width < height) {
                    // For a portrait image, 1000x2000 becomes 540x1080. The height is not capped,
                    // so taller images give taller views.
                    resultWidth = mediumImageWidth;
                    resultHeight = (resultWidth * height) / width;
                } else {
                    // 宽高相等时按中等宽度的正方形展示
                    resultWidth = mediumImageWidth;
                    resultHeight = resultWidth;
                }
                // If the view was rebound to another URL while this image was fetching, the
                // callback returns here without resizing or loading anything.
                if (!path.equals(currentImageUrl)) {
                    return;
                }
                // Both sides are multiplied by itemZoomRatio after the aspect ratio is computed,
                // so the proportions are kept.
                imageView.getLayoutParams().width = (int) (resultWidth * itemZoomRatio);
                imageView.getLayoutParams().height = (int) (resultHeight * itemZoomRatio);
                // Clears any request still attached to the view before the image is loaded into it
                // at its new size.
                Glide.clear(imageView);
                Picasso.with(getContext())
                        .load(path)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .error(R.drawable.icon_banban_image_error)
                        .into(imageView);
            } catch (Exception e) {
                // Exceptions are only logged, for example a null path hitting the equals check;
                // the view keeps its previous size and content.
                LogUtil.reportLoganWithTag("BanbanUserSendImageItemView", "adjustImageView error = " + e);
            }
        }
    }

    /**
     * Opens the same single-image preview as the list variant, with the same FragmentActivity
     * requirement on getContext.
     */
    public final void showPreview(String imageUrl) {
        // 点击跳转预览界面
        List<String> imgList = new ArrayList<>();
        imgList.add(imageUrl);
        ImagePreviewFragment.ImagePreviewBuilder.create()
                // 外部传入AgentInfo
                .setAgentInfo(sessionContext != null ? sessionContext.getAgentInfo() : null)
                .setCid("c_smartassistant_w5ho3tjk")
                .setUrlList(imgList)
                .setSelectIndex(0)
                .setShare(false)
                .setDownload(false)
                .setShowWaterMark(false)
                .build().show((FragmentActivity) getContext(), "image");
    }

    @Override
    public void updateContentData(UIMessage<GeneralMessage> uiMessage) {
        Object object = uiMessage.getExtensionObj();
        if (object instanceof BanbanUserSendImageMsgEntity) {
            BanbanUserSendImageMsgEntity banbanUserSendImageMsgEntity = (BanbanUserSendImageMsgEntity) object;
            // An empty list only reports the problem; the previous image, visibility and click
            // listener stay as they were.
            if (!banbanUserSendImageMsgEntity.getImageList().isEmpty()) {
                String imgUrl = banbanUserSendImageMsgEntity.getImageList().get(0);
                imageView.setVisibility(VISIBLE);
                // url相同，不重复加载图片
                if (imgUrl.equals(currentImageUrl)) {
                    LogUtil.reportLoganWithTag("BanbanUserSendImageItemView",
                            "updateContentData 不重复加载图片, hash = " + hashCode());
                } else {
                    // The URL is recorded before the asynchronous fetch, so adjustImageView can
                    // tell whether its callback is still current.
                    currentImageUrl = imgUrl;
                    Glide.clear(imageView);
                    Picasso.with(getContext())
                            .load(currentImageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .listener(new RequestListener<Object, Drawable>() {

                        // Reads currentImageUrl at tap time rather than the URL captured when the
                        // fetch began.
                        private void handleClick(View view) {
                            if (sessionContext == null
                                    || !sessionContext.isMultiSelectMode()) {
                                showPreview(currentImageUrl);
                            } else {
                                // 状态：多选, 切换状态
                                onMsgSelectStatusChange();
                            }
                        }

                        @Override
                        public boolean onResourceReady(Drawable finalResource, Object model, boolean isFirstResource, boolean cacheSource) {
                            int intrinsicWidth = finalResource.getIntrinsicWidth();
                            int intrinsicHeight = finalResource.getIntrinsicHeight();
                            // 调整图片大小
                            adjustImageView(imageView, imgUrl, intrinsicWidth, intrinsicHeight);
                            // Taps are handled only after a successful load; a failed load sets no
                            // click listener.
                            imageView.setOnClickListener(v -> handleClick(v));
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, Object model, boolean isFirstResource) {
                            // 加载图片失败，设置默认图
                            imageView.getLayoutParams().width = (int) (minImageWidth * itemZoomRatio);
                            imageView.getLayoutParams().height = (int) (minImageWidth * itemZoomRatio);
                            imageView.setImageResource(R.drawable.bg_banban_image_load_error);
                            // Returning true marks the failure as handled here. currentImageUrl
                            // keeps the failed URL, so a later rebind with that same URL does not
                            // retry.
                            return true;
                        }
                    }).fetch();
                }
                // Clears any padding on the content view for this single-image layout.
                contentView.setPadding(0, 0, 0, 0);
            } else {
                LogUtil.reportLoganWithTag("BanbanUserSendImageItemView", "updateContentData异常: 图片列表为空");
            }
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.im_banban_user_send_image_msg_item_view;
    }

    @Override
    public boolean isCustomBackground() {
        return true;
    }

    @Override
    public boolean shouldShowTimestampView() {
        return true;
    }
}
