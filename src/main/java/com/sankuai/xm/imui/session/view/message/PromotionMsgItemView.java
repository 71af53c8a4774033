/*
 * Shows a promotion card whose title, image and link are each hidden when their field is empty.
 * The image loads in two steps: the image size is fetched asynchronously, then adjustImageView
 * sizes the view and loads the picture only if the URL still equals loadedImageUrl. That check
 * drops callbacks that arrive after the view has been rebound to another message. Card and image
 * widths come from the screen width and itemZoomRatio in initContentView. A tap on the image opens
 * a one-image preview, and a tap on the link jumps to its URL.
 */
package com.sankuai.xm.imui.session.view.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ImageLoader;
import com.meituan.like.android.common.utils.JumpUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.im.message.bean.ExtensionMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.preview.ImagePreviewFragment;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.entity.msg.PromotionMsgEntity;

import java.util.ArrayList;

/**
 * 促销消息项视图类
 * <p>
 * 继承自IMBaseMsgItemView，用于展示促销类型的消息
 * 支持显示标题、图片和跳转链接
 * </p>
 */
public class PromotionMsgItemView extends IMBaseMsgItemView<ExtensionMessage> {

    /**
     * The field set here to 150dp is used as the height of landscape and square images. The 132dp
     * field is used as the width of portrait images.
     */
    public int maxImageWidth;
    public int maxImageHeight;

    public ImageLoader imageLoader;

    /**
     * This is the URL of the latest requested load. It is used to skip reloading the same URL and
     * to reject stale size callbacks. It is cleared when the size is invalid.
     */
    public String loadedImageUrl;

    public TextView titleView;
    public CardView imageContainer;
    public ImageView imageView;
    public ConstraintLayout linkContainer;
    public TextView linkTextView;

    /**
     * 构造函数，用于代码创建视图
     *
     * @param context 上下文
     */
    public PromotionMsgItemView(@NonNull Context context, float itemZoomRatio) {
        super(context, itemZoomRatio);
    }

    /**
     * 构造函数，用于XML布局解析创建视图
     *
     * @param context 上下文
     * @param attrs   属性集
     */
    public PromotionMsgItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造函数，用于带样式的XML布局解析创建视图
     *
     * @param context  上下文
     * @param attrs    属性集
     * @param defStyle 样式
     */
    public PromotionMsgItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 获取内容布局ID
     *
     * @return 返回布局资源ID
     */
    @Override
    public int getContentLayoutId() {
        return R.layout.im_msg_promotion_item_view;
    }

    /**
     * 初始化内容视图，调整布局参数
     *
     * @param view 内容视图
     */
    @Override
    public void initContentView(View view) {
        ConstraintLayout contentLayout = view.findViewById(R.id.cl_root_container);

        // The width is (screen - 120dp + 2 x 14dp) x ratio. On a 1080px screen at 3x density this
        // gives (720 + 84) x 1 = 804px with 42px padding; at a ratio of 0.5 it gives 402px with
        // 21px padding.
        int maxWidth = ViewUtils.getScreenWidth(getContext()) - (int) getResources().getDimension(R.dimen.dimen_120dp);
        int sidePadding = (int) getResources().getDimension(R.dimen.dimen_14dp);

        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();

        int padding = (int) (sidePadding * itemZoomRatio);
        int width = (int) ((maxWidth + sidePadding * 2) * itemZoomRatio);
        layoutParams.width = width;
        contentLayout.setLayoutParams(layoutParams);

        // The 9dp bottom padding is not scaled.
        contentLayout.setPadding(padding, 0, padding, ViewUtils.dp2px(getContext(), 9));

        titleView = view.findViewById(R.id.tv_promotion_title);

        imageContainer = view.findViewById(R.id.cv_promotion_image_container);
        imageContainer.setOnClickListener(this::onImageClick);
        imageView = view.findViewById(R.id.iv_promotion_image);

        ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
        // The image first spans the content width between the paddings. adjustImageView later sets
        // the final size.
        imageLayoutParams.width = width - padding * 2;
        imageView.setLayoutParams(imageLayoutParams);

        linkContainer = view.findViewById(R.id.cl_promotion_link_container);
        linkTextView = view.findViewById(R.id.tv_promotion_link_text);

        // These are computed once here, and adjustImageView reads them for every image.
        maxImageWidth = ViewUtils.dp2px(getContext(), 150);
        maxImageHeight = ViewUtils.dp2px(getContext(), 132);
    }

    private void onImageClick(View v) {
        // The preview opens only with a bound message, a non-empty image URL, a session context
        // and a FragmentActivity host. The URL list holds that single image, selected at index 0.
        if (uiMessage != null) {
            Object message = uiMessage.getExtensionObj();
            if (message instanceof PromotionMsgEntity) {
                PromotionMsgEntity entity = (PromotionMsgEntity) message;
                String url = entity.getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    if (sessionContext != null && getContext() instanceof FragmentActivity) {
                        ArrayList<String> urls = new ArrayList<>();
                        urls.add(url);
                        ImagePreviewFragment.ImagePreviewBuilder.create()
                                .setAgentInfo(sessionContext.getAgentInfo())
                                .setCid("c_smartassistant_w5ho3tjk")
                                .setUrlList(urls)
                                .setSelectIndex(0)
                                .setShare(true)
                                .setDownload(true)
                                .setShowWaterMark(true)
                                .build()
                                .show((FragmentActivity) getContext(), "image");
                    }
                }
            }
        }
    }

    /**
     * 更新内容数据，统一处理文本和图片的显示逻辑
     *
     * @param uiMessage 消息对象
     */
    @Override
    public void updateContentData(UIMessage<ExtensionMessage> uiMessage) {
        Object extensionMessage = uiMessage.getExtensionObj();
        if (extensionMessage instanceof PromotionMsgEntity) {
            PromotionMsgEntity entity = (PromotionMsgEntity) extensionMessage;
            // 处理文本内容
            String text = entity.getTitle();
            if (TextUtils.isEmpty(text)) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setText(text);
                titleView.setVisibility(VISIBLE);
            }

            String imageUrl = entity.getImageUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                imageContainer.setVisibility(GONE);
            } else {
                imageContainer.setVisibility(VISIBLE);
                // When rebinding with the same URL the current image is kept and the event is only
                // logged.
                if (imageUrl.equals(loadedImageUrl)) {
                    LogUtil.reportLoganWithTag("IMBaseMsgItemView", "PromotionMsgItemView updateContentData 不重复加载图片, hash = " + hashCode());
                } else {
                    loadedImageUrl = imageUrl;
                    // The loader is created lazily and reused for later binds.
                    if (imageLoader == null) {
                        imageLoader = new ImageLoader();
                    }
                    // The view's pending request is cleared before the new size fetch, so an older
                    // image does not land in the view.
                    Glide.clear(imageView);
                    // The callback captures imageUrl so adjustImageView can compare it with the
                    // latest loadedImageUrl.
                    imageLoader.preFetchImageSize(getContext(), imageUrl, (width, height) -> onImageSizeReady(imageUrl, width, height));
                }
            }

            PromotionMsgEntity.Link link = entity.getLink();
            if (link != null && !TextUtils.isEmpty(link.getUrl())) {
                linkContainer.setVisibility(VISIBLE);
                linkTextView.setText(link.getText());
                // The listener is replaced on each bind so it always targets the current message's
                // link.
                linkContainer.setOnClickListener(v -> onLinkClick(link, v));
            } else {
                linkContainer.setVisibility(GONE);
            }
        } else {
            // The placeholder goes into the title, and the image and link are hidden.
            titleView.setText("[您收到了一条未知消息，请下载新版本后查看]");
            titleView.setVisibility(VISIBLE);
            imageContainer.setVisibility(GONE);
            linkContainer.setVisibility(GONE);
            LogUtil.reportLoganWithTag("IMBaseMsgItemView", "updateContentData 失败, extensionObj 类型转换失败");
        }
    }

    private void onImageSizeReady(String imageUrl, int width, int height) {
        adjustImageView(imageView, imageUrl, width, height);
    }

    public final void adjustImageView(ImageView imageView, String url, int width, int height) {
        // Non-positive sizes are not loaded, and the recorded URL is cleared so a later bind
        // tries again. This also keeps the divisions below from dividing by zero.
        if (width <= 0 || height <= 0) {
            if (TextUtils.equals(url, loadedImageUrl)) {
                loadedImageUrl = null;
            }
            return;
        }
        try {
            int imageWidth, imageHeight;
            // Landscape: height 150dp and width ratio capped at 2, so 1000x400 gives 300dp and
            // 600x400 gives 225dp. Portrait: width 132dp, and the height scales up to 5:3 of it,
            // 220dp, so 400x600 gives 198dp and 100x180 gives 220dp. Square: 150x150dp.
            if (width > height) {
                // 横图
                imageHeight = maxImageWidth;
                if (width > height * 2) {
                    imageWidth = imageHeight * 2;
                } else {
                    imageWidth = width * imageHeight / height;
                }
            } else if (width < height) {
                // 竖图
                imageWidth = maxImageHeight;
                if (height * 3 > width * 5) {
                    imageHeight = imageWidth * 5 / 3;
                } else {
                    imageHeight = height * imageWidth / width;
                }
            } else {
                imageHeight = maxImageWidth;
                imageWidth = imageHeight;
            }
            // The size was computed for this url, but if a newer bind changed loadedImageUrl in
            // the meantime the result is dropped.
            if (!url.equals(loadedImageUrl)) {
                // 不是最新的数据
                return;
            }
            this.imageView.getLayoutParams().width = imageWidth;
            this.imageView.getLayoutParams().height = imageHeight;
            // imageLoader is set whenever a size fetch was started, so this normally loads the
            // image.
            if (imageLoader != null) {
                Glide.clear(imageView);
                imageLoader.load(getContext(), url, imageView);
            }
        } catch (Exception e) {
            // Any failure here is only logged, and the image view keeps its current state.
            LogUtil.reportLoganWithTag("IMBaseMsgItemView", "adjustImageView error = " + e);
        }
    }

    private void onLinkClick(PromotionMsgEntity.Link link, View v) {
        // The link's URL is handed to JumpUtils as it is.
        JumpUtils.jumpAnywhere(getContext(), link.getUrl());
    }
}
