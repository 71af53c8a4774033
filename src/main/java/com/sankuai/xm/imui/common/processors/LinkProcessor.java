/*
 * Finds links with a regular expression and marks each match with a LinkSpan carrying the
 * configured color and underline. The pattern always covers http, https and www links. It is
 * rebuilt on every process call from the current scheme set, so setSchema takes effect at once.
 * Matches already covered by a URLSpan are skipped, so running it twice on the same
 * SpannableStringBuilder does not stack spans. The span itself does nothing on click; a view such
 * as LinkTextView reads its URL instead.
 */
package com.sankuai.xm.imui.common.processors;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 链接处理器: 给 http(s)、www 以及自定义 scheme 的链接加上可点击样式
 */
public class LinkProcessor implements Processor {
    private static final String WEB_LINK = "(?:https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+";

    @ColorInt
    private int color = Color.parseColor("#1E90FF");
    private boolean underline = true;
    private boolean enabled = true;
    /**
     * Custom schemes, copied into this set and replaced as a whole by setSchema.
     */
    private final Set<String> schemas = new HashSet<>();

    /**
     * 可点击的链接, 点击由 LinkTextView 处理
     */
    public static class LinkSpan extends URLSpan {
        /**
         * Fixed at construction; later changes to the processor's color or underline affect only
         * spans created afterwards.
         */
        private final int color;
        private final boolean underline;

        public LinkSpan(String url, @ColorInt int color, boolean underline) {
            super(url);
            this.color = color;
            this.underline = underline;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Does not call super, so the TextView's link color is ignored and both color and
            // underline come from the constructor.
            ds.setColor(color);
            ds.setUnderlineText(underline);
        }

        @Override
        public void onClick(View widget) {
            // 点击交给 LinkTextView 的监听
        }
    }

    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 除网页链接外, 这些 scheme 的链接也可点击
     */
    public void setSchema(Set<String> schemas) {
        // Cleared first, so passing null or an empty set removes all custom schemes.
        this.schemas.clear();
        if (schemas != null) {
            this.schemas.addAll(schemas);
        }
    }

    public void setTargets(Set<String> targets) {
        setSchema(targets);
    }

    private Pattern buildPattern() {
        StringBuilder builder = new StringBuilder(WEB_LINK);
        for (String schema : schemas) {
            // Empty entries are skipped so no bare "://" alternative is added. Pattern.quote makes
            // a scheme containing regex characters, such as "a+b", match literally.
            if (!TextUtils.isEmpty(schema)) {
                builder.append("|").append(Pattern.quote(schema)).append("://[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+");
            }
        }
        return Pattern.compile(builder.toString(), Pattern.CASE_INSENSITIVE);
    }

    @Override
    public CharSequence process(CharSequence text) {
        // Empty text or a disabled processor returns the input untouched, even when it is not
        // spannable.
        if (TextUtils.isEmpty(text) || !enabled) {
            return text;
        }
        // A SpannableStringBuilder input is styled in place and returned; any other CharSequence
        // is copied first, keeping its spans.
        SpannableStringBuilder ssb = text instanceof SpannableStringBuilder ? (SpannableStringBuilder) text : new SpannableStringBuilder(text);
        // Matching runs on the plain string, whose indices line up with the builder's.
        Matcher matcher = buildPattern().matcher(ssb.toString());
        while (matcher.find()) {
            // Any URLSpan overlapping the match range, including LinkSpans from earlier runs,
            // skips the whole match.
            if (ssb.getSpans(matcher.start(), matcher.end(), URLSpan.class).length > 0) {
                continue;
            }
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the link outside the span.
            ssb.setSpan(new LinkSpan(matcher.group(), color, underline), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }
}
