/*
 * Shows an event message as one line of link-aware text. initContentView looks up the LinkTextView
 * and attaches the link listener. On each bind, updateContentData restyles that view and sets text
 * from EmotionManager's event-message processor. The processor is configured with the link color,
 * underline flag and custom link schemes that CommonAdapter gives for the message, and with the
 * event text size in pixels. Clicks on the item itself are turned off.
 */
package com.sankuai.xm.imui.session.view.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.meituan.like.android.R;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.common.processors.EmotionManager;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.session.adapter.common.impl.CommonAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.Set;

/**
 * Suppressed because the class offers only a (Context, float) constructor, not the standard View
 * constructors that lint expects.
 */
@SuppressLint("ViewConstructor")
public class EventMessageItemView extends IMBaseMsgItemView<EventMessage> {

    public LinkTextView linkTextView;

    @Override
    public void initContentView(View contentView) {
        linkTextView = contentView.findViewById(R.id.link_text_view_event_msg);
        setLinkTextViewListener(linkTextView);
    }

    public EventMessageItemView(Context context, float zoomRatio) {
        super(context, zoomRatio);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.xm_sdk_chat_event_msg;
    }

    @Override
    public void updateContentData(UIMessage<EventMessage> msg) {
        // Style is re-applied on every bind, before the new text is set.
        initLinkTextViewStyle(linkTextView);

        String text = msg.getRawMsg().getText();
        int linkColor = CommonAdapter.getInstance().getLinkColor(getContext(), msg);
        boolean showUnderLine = CommonAdapter.getInstance().hasLinkTextUnderLine(msg);
        Set<String> customLinkSchemes = CommonAdapter.getInstance().getTextLinkSchema();
        // The text size is a pixel value from the event-message dimension, not a scaled sp value.
        CharSequence spannableStringBuilder = EmotionManager.getInstance().forEventMessage().setLinkUnderline(showUnderLine)
                .setLinkColor(linkColor).setLinkSchemes(customLinkSchemes).setTextSize(getContext().getResources()
                        .getDimensionPixelSize(R.dimen.xm_sdk_event_msg_text_size)).process(text);
        linkTextView.setText(spannableStringBuilder);
    }

    @Override
    public boolean isEnableClick() {
        // Returning false tells the base item that this message does not react to clicks.
        return false;
    }

}
