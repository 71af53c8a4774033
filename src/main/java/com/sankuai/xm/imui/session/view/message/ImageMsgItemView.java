/*
 * Shows an image message at a size chosen from the picture's own proportions, with an optional
 * caption read from the message's JSON extension. updateContentData calls loadImage, which picks a
 * URL, records it in currentUrl and asks ImageLoader for the pixel size first. applyImageSize then
 * sizes the view and loads the picture, but only if currentUrl still names that URL, so a size
 * callback left over from an earlier bind is dropped. Tapping the content opens an
 * ImagePreviewFragment for the original URL.
 */
package com.sankuai.xm.imui.session.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ImageLoader;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.imui.common.preview.ImagePreviewFragment;
import com.sankuai.xm.imui.session.adapter.common.impl.CommonAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.ArrayList;

import org.json.JSONObject;

public class ImageMsgItemView extends MediaMsgItemView<ImageMessage> {

    public TextView descView;
    public ImageView imageView;
    public int maxHeight;
    public int minHeight;
    public int horizontalPadding;
    public ImageLoader imageLoader;
    /**
     * The URL last requested for this view. It is compared against to skip reloading the same
     * image and to drop stale size callbacks.
     */
    public String currentUrl;

    public ImageMsgItemView(Context context, float aspect) {
        super(context, aspect);
    }

    public ImageMsgItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.im_msg_img_item_view;
    }

    @Override
    public void initContentView(View view) {
        descView = view.findViewById(R.id.im_img_desc_image);
        imageView = view.findViewById(R.id.im_msg_image);
        // horizontalPadding is 14dp, maxHeight 150dp and minHeight 132dp. minHeight is used as the
        // fixed width of portrait images.
        horizontalPadding = ViewUtils.dp2px(getContext(), 14);
        maxHeight = ViewUtils.dp2px(getContext(), 150);
        minHeight = ViewUtils.dp2px(getContext(), 132);
    }

    @Override
    public void updateContentData(UIMessage<ImageMessage> message) {
        // The image is loaded before the extension is read, so a missing or broken extension never
        // stops the picture from showing.
        loadImage(message);

        String ext = message.getRawMsg().getExtension();
        if (StringUtils.isEmpty(ext)) {
            contentView.setBackground(null);
            descView.setVisibility(GONE);
            contentView.setPadding(0, 0, 0, 0);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(ext);
            // A caption turns on a padded bubble: 14dp on the sides and bottom, with the adapter's
            // per-message background. Without a caption, the image stands alone with no background
            // or padding.
            String imgTextContent = jsonObject.optString("imgTextContent");
            if (StringUtils.isEmpty(imgTextContent)) {
                contentView.setBackground(null);
                descView.setVisibility(GONE);
                contentView.setPadding(0, 0, 0, 0);
            } else {
                descView.setVisibility(VISIBLE);
                descView.setText(imgTextContent);
                contentView.setPadding(horizontalPadding, 0, horizontalPadding, horizontalPadding);
                contentView.setBackgroundResource(CommonAdapter.getInstance().getBackgroundResource(message));
            }
        } catch (Exception e) {
            // On a JSON parse failure, the bubble background is set but the caption visibility and
            // the padding from any previous bind are left as they were.
            contentView.setBackgroundResource(CommonAdapter.getInstance().getBackgroundResource(message));
            LogUtil.reportRaptor(ImageMsgItemView.class, "IMBaseMsgItemView", "ImageMsgItemView extension=" + ext);
        }
    }

    @Override
    public boolean isCustomBackground() {
        return true;
    }

    public final void loadImage(UIMessage<ImageMessage> message) {
        ImageMessage imageMsg = message.getRawMsg();
        // Thumbnail, then normal, then origin URL: the first non-empty one is used.
        String imageUrl = imageMsg.getThumbnailUrl();
        if (StringUtils.isEmpty(imageUrl)){
            imageUrl = imageMsg.getNormalUrl();
        }
        if (StringUtils.isEmpty(imageUrl)){
            imageUrl = imageMsg.getOriginUrl();
        }
        // Rebinding with the same URL does nothing, so a list refresh does not restart the size
        // fetch or the load.
        if (StringUtils.isEmpty(imageUrl) || imageUrl.equals(currentUrl)) {
            LogUtil.reportLoganWithTag("IMBaseMsgItemView", "ImageMsgItemView 由于图片路径为空或重复, 不执行加载, imageUrl = " + imageUrl);
            return;
        }
        currentUrl = imageUrl;
        // 先预取图片尺寸, 再按尺寸加载图片
        if (imageLoader == null) {
            imageLoader = new ImageLoader();
        }
        // Clears any request still running on this view, so a recycled view does not briefly show
        // the previous message's picture.
        Glide.clear(imageView);
        String finalImageUrl = imageUrl;
        imageLoader.preFetchImageSize(getContext(), imageUrl, (width, height) -> {
            applyImageSize(finalImageUrl, width, height);
        });
    }

    private void applyImageSize(String url, int width, int height) {
        // Unknown or non-positive sizes leave the view unchanged, and the recorded URL is cleared
        // so a later bind tries again.
        if (width <= 0 || height <= 0) {
            if (url.equals(currentUrl)) {
                currentUrl = null;
            }
            return;
        }
        try {
            // 计算最终宽度和高度
            int finalWidth, finalHeight;
            // Landscape images are 150dp tall and as wide as the ratio gives, up to 2:1. 300x200
            // gives 225dp, and 400x200 or 600x200 both give 300dp.
            if (width > height) {
                // 横屏图（宽 > 高），限高 maxHeight
                finalHeight = maxHeight;
                // 最大宽度限制为 2:1
                int maxWidth = width > height * 2 ? finalHeight * 2 : finalHeight * width / height;
                finalWidth = maxWidth;
            } else if (width < height) {
                // 竖屏图（宽 < 高）
                finalWidth = minHeight;
                // Width is fixed at 132dp. The height scales with the image up to 5:3 of the width,
                // 220dp: 200x300 gives 198dp, and 100x180 or 100x300 gives 220dp.
                int maxHeightLimit = height * 3 > width * 5 ? finalWidth * 5 / 3 : finalWidth * height / width;
                finalHeight = maxHeightLimit;
            } else {
                // 方形图（宽 == 高），限高 maxHeight
                finalHeight = maxHeight;
                finalWidth = maxHeight;
            }
            // The size is computed first but applied only while this URL is still current. If the
            // view was rebound during the fetch, the old result is thrown away.
            if (!url.equals(currentUrl)){
                return;
            }
            // 设置 ViewGroup LayoutParams
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = finalWidth;
            layoutParams.height = finalHeight;
            imageView.setVisibility(VISIBLE);
            if (imageLoader != null){
                Glide.clear(imageView);
                imageLoader.load(getContext(), url, imageView);
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("IMBaseMsgItemView", "ImageMsgItemView after preFetchImageSize error = " + e);
        }
    }

    @Override
    public void onContentClick(View view) {
        super.onContentClick(view);
        ImageMessage imageMsg = uiMessage.getRawMsg();
        if (sessionContext != null && getContext() instanceof FragmentActivity) {
            // Share, download and watermark in the preview are turned on only for messages whose
            // style is 1.
            boolean isEntrance = uiMessage.getStyle() == 1;
            ArrayList<String> list = new ArrayList<>();
            // Only the origin URL is passed, so the preview shows one image even if the message
            // was displayed from its thumbnail.
            list.add(imageMsg.getOriginUrl());
            ImagePreviewFragment.ImagePreviewBuilder.create()
                    .setAgentInfo(sessionContext.getAgentInfo())
                    .setCid("c_smartassistant_w5ho3tjk")
                    .setUrlList(list)
                    .setSelectIndex(0)
                    .setShare(isEntrance)
                    .setDownload(isEntrance)
                    .setShowWaterMark(isEntrance)
                    .build().show((FragmentActivity)getContext(), "image");
        }
    }


}
