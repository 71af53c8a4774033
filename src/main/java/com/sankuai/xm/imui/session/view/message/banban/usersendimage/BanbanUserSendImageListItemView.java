/*
 * Renders an image message as a horizontally scrolling strip of thumbnails inside the shared
 * message item frame. initContentView must run before updateContentData, because it creates the
 * layout manager and the adapter that updateContentData fills from the message's
 * BanbanUserSendImageMsgEntity. Tapping a thumbnail opens a single-image preview. In multi-select
 * mode the tap toggles this message's selection instead, the same as tapping the content area.
 */
package com.sankuai.xm.imui.session.view.message.banban.usersendimage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.preview.ImagePreviewFragment;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.entity.msg.BanbanUserSendImageMsgEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图展示：横向列表展示
 */
public class BanbanUserSendImageListItemView extends IMBaseMsgItemView<GeneralMessage> {

    public RecyclerView imageList;
    /**
     * This adapter is created once per item view and refilled on every updateContentData call.
     */
    public BanbanUserSendImageItemAdapter imageAdapter;

    public BanbanUserSendImageListItemView(@NonNull Context context, float containerPadding) {
        super(context, containerPadding);
    }

    @Override
    public void initContentView(View contentView) {
        imageList = contentView.findViewById(R.id.rv_image_list);

        // The list scrolls horizontally, and its first image is at the start edge because the
        // layout is not reversed.
        LinearLayoutManager imageManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        imageList.setLayoutManager(imageManager);
        imageAdapter = new BanbanUserSendImageItemAdapter(getContext());
        // Routes every thumbnail tap from the adapter into this view's own click handling.
        imageAdapter.setListener(this::onImageItemClicked);
        imageList.setAdapter(imageAdapter);
    }

    private void onImageItemClicked(int postion, String imageUrl) {
        // A null sessionContext is treated as not being in multi-select mode, so the preview
        // opens.
        if (sessionContext == null || !sessionContext.isMultiSelectMode()) {
            showPreview(imageUrl);
        } else {
            // 状态：多选, 切换状态
            onMsgSelectStatusChange();
        }
    }

    /**
     * The preview shows only the tapped image, at index 0, with share, download and watermark
     * turned off. getContext must be a FragmentActivity or the cast throws ClassCastException.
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
    public void onContentClick(View contentView) {
        super.onContentClick(contentView);
        // 点击调用消息多选状态变化处理
        onMsgSelectStatusChange();
    }

    @Override
    public void updateContentData(UIMessage<GeneralMessage> uiMessage) {
        Object object = uiMessage.getExtensionObj();
        // Other extension objects leave the view untouched. For this entity the outer top padding
        // is 16dp scaled by itemZoomRatio whether or not images exist, so at density 3 with ratio
        // 1.0 it is 48px.
        if (object instanceof BanbanUserSendImageMsgEntity) {
            BanbanUserSendImageMsgEntity banbanUserSendImageMsgEntity = (BanbanUserSendImageMsgEntity) object;
            // An empty list hides the strip and reports the problem. The 47dp left content padding
            // is applied only when images are shown.
            if (!banbanUserSendImageMsgEntity.getImageList().isEmpty()) {
                imageList.setVisibility(VISIBLE);
                imageAdapter.setImages(banbanUserSendImageMsgEntity.getImageList());
                contentView.setPadding(ViewUtils.dp2px(getContext(), 47.0F), 0, 0, 0);
            } else {
                imageList.setVisibility(GONE);
                LogUtil.reportLoganWithTag("BanbanUserSendImageListItemView", "updateContentData异常: 图片列表为空");
            }
            // 外层设置顶部边距
            setPadding(0, (int) (ViewUtils.dp2px(getContext(), 16.0F) * itemZoomRatio), 0, 0);
        }
    }

    @Override
    public void updateStatus(int status) {
        super.updateStatus(status);
        // Runs after the base status update so that the 12dp left margin, scaled by itemZoomRatio,
        // is applied on top of whatever layout the base class set.
        if (checkBoxView != null) {
            ViewGroup.MarginLayoutParams baseLayoutParams = (ViewGroup.MarginLayoutParams) checkBoxView.getLayoutParams();
            baseLayoutParams.leftMargin = (int) (ViewUtils.dp2px(getContext(), 12.0F) * itemZoomRatio);
            checkBoxView.setLayoutParams(baseLayoutParams);
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.im_banban_user_send_image_list_msg_item_view;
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
