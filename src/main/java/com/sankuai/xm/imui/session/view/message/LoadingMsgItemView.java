/*
 * Shows a bubble with the raw message's extension as text, followed by an animated GIF icon. Every
 * constructor inflates the layout and sets padding and margins through initViews, and bindMessage
 * then picks the bubble side, the text and the icon position for each message.
 */
package com.sankuai.xm.imui.session.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.imui.session.entity.UIMessage;

public class LoadingMsgItemView extends FrameLayout {
    public ImageView loadingIcon;
    public TextView loadingText;

    public LoadingMsgItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public LoadingMsgItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadingMsgItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        // The layout is inflated into this view itself, so both children are looked up on this
        // FrameLayout.
        LayoutInflater.from(context).inflate(R.layout.im_msg_loading_item_view, this, true);
        loadingText = findViewById(R.id.tv_loading);
        loadingIcon = findViewById(R.id.iv_loading);
        int hPadding = ViewUtils.dp2px(getContext(), 16);
        int vPadding = ViewUtils.dp2px(getContext(), 10);
        setPadding(hPadding, vPadding, hPadding, vPadding);

        // The 12dp side and 16dp top margins go on RecyclerView.LayoutParams, the params type a
        // RecyclerView needs on its children.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int margin = ViewUtils.dp2px(getContext(), 12);
        layoutParams.setMargins(margin, ViewUtils.dp2px(getContext(), 16), margin, 0);
        setLayoutParams(layoutParams);
    }

    public void bindMessage(UIMessage uiMessage) {
        // Style 2 uses the right-side bubble; any other style uses the left one.
        if (uiMessage.getStyle() == 2) {
            setBackgroundResource(R.drawable.xm_sdk_chat_msg_bg_right_default);
        } else {
            setBackgroundResource(R.drawable.xm_sdk_chat_msg_bg_left_default);
        }
        String text = "";
        if (loadingText != null) {
            if (uiMessage.getRawMsg() != null) {
                // The extension string is the displayed text; with no raw message the text stays
                // empty.
                text = uiMessage.getRawMsg().getExtension();
            }
            loadingText.setText(text);
        }
        if (loadingIcon != null) {
            int iconWidth = ViewUtils.dp2px(getContext(), 26);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconWidth, iconWidth);
            // Places the animated icon right after the text.
            float textWidth = ViewUtils.getTextWidth(text, ViewUtils.dp2px(getContext(), 15));
            // The icon's left margin equals the text width measured at 15dp, e.g. text 120px wide
            // puts the icon 120px from the left padding edge, right after the last character.
            layoutParams.leftMargin = (int) textWidth;
            loadingIcon.setLayoutParams(layoutParams);

            // The GIF is loaded again on every bind.
            com.bumptech.glide.Glide.with(getContext()).load(R.drawable.loading_gif).asGif().into(loadingIcon);
        }
    }
}
