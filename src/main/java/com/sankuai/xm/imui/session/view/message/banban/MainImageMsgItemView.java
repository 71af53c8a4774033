/*
 * Shows a fixed full-width image block from its layout and ignores message data. The constructor
 * fixes a zoom ratio of 1.0 and removes all padding. initContentView widens the content to the
 * screen width, and the overrides turn off the standard background and multi-select.
 */
package com.sankuai.xm.imui.session.view.message.banban;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * Main图片消息
 */
public class MainImageMsgItemView extends IMBaseMsgItemView<GeneralMessage> {

    public MainImageMsgItemView(@NonNull Context context) {
        super(context, 1.0f);
        // Zero padding lets the image reach the screen edges.
        setPadding(0, 0, 0, 0);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.im_banban_main_image_msg_item_view;
    }

    @Override
    public void updateContentData(UIMessage<GeneralMessage> msg) {
    }

    @Override
    public void initContentView(View contentView) {
        // This changes the existing layout params in place and assumes they are already set.
        ViewGroup.LayoutParams marginLayoutParams = contentView.getLayoutParams();
        marginLayoutParams.width = ViewUtils.getScreenWidth(getContext());
    }

    @Override
    public boolean isCustomBackground() {
        return true;
    }

    @Override
    public boolean supportMultiSelect() {
        return false;
    }
}
