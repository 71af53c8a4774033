/*
 * Shows a static divider between conversation sections, with a fixed layout and no per-message
 * data. The constructor fixes a zoom ratio of 1.0 and a 20dp top padding. initContentView
 * stretches the content to full screen width, and the overrides turn off the standard bubble
 * background and multi-select.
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
 * 会话分割线消息
 */
public class DividerMsgItemView extends IMBaseMsgItemView<GeneralMessage> {

    public DividerMsgItemView(@NonNull Context context) {
        super(context, 1.0f);
        // Only the top padding is set, to separate the divider from the message above.
        setPadding(0, ViewUtils.dp2px(context, 20.0f), 0, 0);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.im_conversation_divider_msg_item_view;
    }

    @Override
    public void updateContentData(UIMessage<GeneralMessage> msg) {

    }

    @Override
    public void initContentView(View contentView) {
        // This sets the width on the existing layout params and assumes they are non-null. The
        // view is not re-laid out here.
        ViewGroup.LayoutParams marginLayoutParams = contentView.getLayoutParams();
        marginLayoutParams.width = ViewUtils.getScreenWidth(getContext());
    }

    @Override
    public boolean isCustomBackground() {
        // Returning true keeps the standard message bubble background off this item.
        return true;
    }

    @Override
    public boolean supportMultiSelect() {
        return false;
    }
}
