/*
 * Strips the underline from a TextView's link styling. For each URLSpan's range it adds a
 * NoUnderlineSpan carrying the same URL, so the link keeps the link colour but loses the
 * underline.
 */
package com.meituan.passport.manager;

import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * 去掉自带的下划线
 */
public class SpannableHelper {

    public static void removeUnderlines(TextView textView) {
        if (textView.getText() instanceof Spannable) {
            Spannable spannable = (Spannable) textView.getText();
            int end = textView.getText().length() - 1;
            URLSpan[] spans = spannable.getSpans(0, end, URLSpan.class);
            for (URLSpan span : spans) {
                // The original URLSpan stays attached, and the new span is set over the same start
                // and end on top of it.
                int start = ((Spannable) textView.getText()).getSpanStart(span);
                end = ((Spannable) textView.getText()).getSpanEnd(span);
                String spanStr = span.getURL();
                NoUnderlineSpan noUnderlineSpan = new NoUnderlineSpan(spanStr);
                ((Spannable) textView.getText()).setSpan(noUnderlineSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    public static class NoUnderlineSpan extends URLSpan {

        public NoUnderlineSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // The paint's linkColor is used as URLSpan does, but the underline flag is cleared.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
