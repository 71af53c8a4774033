/*
 * Clickable span that expands a collapsed text message. A tap marks the message expanded and
 * replaces the TextView's text with the full raw message text. That text is rendered by the
 * emotion processor builder, using the link color, underline setting and link schemas supplied by
 * CommonAdapter. The span itself is drawn in the expand text color without an underline.
 */
package com.sankuai.xm.imui.session.view.spannable;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.like.android.R;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.processors.EmotionProcessorFactory;
import com.sankuai.xm.imui.session.adapter.common.impl.CommonAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.Set;

public class ExpandSpan extends ClickableSpan {

    public final TextView textView;
    public final UIMessage<TextMessage> message;

    public ExpandSpan(TextView textView, UIMessage<TextMessage> message) {
        this.textView = textView;
        this.message = message;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (textView != null && message != null) {
            // The expanded flag is stored on the message before the text is replaced.
            message.setExpand(true);
            textView.setText(buildExpandedText(textView, message));
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // The base class applies the link color and underline first; the two calls below override
        // both when a context is available.
        super.updateDrawState(ds);
        if (textView != null && textView.getContext() != null) {
            ds.setUnderlineText(false);
            ds.setColor(textView.getContext().getResources().getColor(R.color.expand_text_color));
        }
    }

    public CharSequence buildExpandedText(TextView textView, UIMessage<TextMessage> message) {
        // Returns empty text when the view, message, raw message or its text is null, so a click
        // in that case leaves the view showing nothing.
        if (textView != null && message != null &&
                message.getRawMsg() != null && message.getRawMsg().getText() != null) {
            Context context = textView.getContext();
            CommonAdapter adapter = CommonAdapter.getInstance();
            final int linkColor = adapter.getLinkColor(context, message);
            final boolean hasUnderline = adapter.hasLinkTextUnderLine(message);
            final Set<String> schemas = adapter.getTextLinkSchema();
            // The whole raw text is rendered, with the text size passed in pixels from the message
            // text-size dimension.
            CharSequence builder = EmotionProcessorFactory.getInstance().newBuilder()
                    .setLinkUnderline(hasUnderline)
                    .setLinkColor(linkColor)
                    .setLinkSchemas(schemas)
                    .setTextSize(context.getResources().getDimensionPixelSize(R.dimen.xm_sdk_text_msg_text_size))
                    .build(message.getRawMsg().getText());
            return builder;
        }
        return "";
    }
}
