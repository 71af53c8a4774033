/*
 * Runs text through a fixed chain of markup processors and then dims bracketed parts. Emotion,
 * mention and link processors each occupy one slot, filled by addProcessor or created on demand by
 * the setters, and any other processors go into a list. parse applies emotions, then mentions,
 * then links, then the listed processors in the order they were added, and finally
 * applyBracketSpans. Link settings are only recorded by the setters and are pushed into the link
 * processor lazily on the next parse.
 */
package com.sankuai.xm.imui.common.processors;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.annotation.ColorInt;

import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.base.AppEnvironment;
import com.sankuai.xm.imui.session.view.spannable.AlphaSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 标记文本，如emotion，@ 等
 */

public class MarkUpParser {

    /**
     * Processors of no special kind, run in the order they were added, after the emotion, mention
     * and link slots.
     */
    public final List<Processor> mProcessors = new ArrayList<>();

    public LinkProcessor mLinkProcessor;
    public IEmotionProcessor mEmotionProcessor;
    public MentionProcessor mMentionProcessor;
    /**
     * False whenever a link setting has changed since the last parse, so that parse copies the
     * settings into the link processor again.
     */
    public boolean mLinkConfigured = false;
    /**
     * These nullable settings mean "not set" when null, and parse then leaves the matching
     * processor's own value in place.
     */
    public Integer mLinkColor;
    public Set<String> mLinkTargets;
    public Boolean mLinkEnabled;
    public Integer mEmotionSize;

    public void addProcessor(Processor processor) {
        // Each special kind replaces whatever processor held its slot, so only the last one added
        // is used; null is ignored.
        if (processor instanceof IEmotionProcessor) {
            mEmotionProcessor = (IEmotionProcessor) processor;
        } else if (processor instanceof MentionProcessor) {
            mMentionProcessor = (MentionProcessor) processor;
        } else if (processor instanceof LinkProcessor) {
            mLinkProcessor = (LinkProcessor) processor;
        } else if (processor != null) {
            mProcessors.add(processor);
        }
    }

    public final MarkUpParser setEmotionSize(int emotionSize) {
        mEmotionSize = emotionSize;
        // Setting a size also makes sure an emotion processor exists, taking one from the shared
        // factory if none is set.
        return ensureEmotionProcessor();
    }

    /**
     * 处理（内容）样式
     */
    public CharSequence applyBracketSpans(CharSequence input) {
        if (input == null) {
            return null;
        }
        String textStr = input.toString();
        LogUtil.logDebug("MarkUpParser start text=" + textStr);
        // Copying into a SpannableStringBuilder keeps the spans added by earlier processors while
        // the alpha spans are added.
        SpannableStringBuilder ssb = new SpannableStringBuilder(input);
        int start = 0;
        int end = 0;
        // Fullwidth pairs come first. Each opening bracket is paired with the next closing bracket
        // after it, and the span covers both brackets, hence end + 1. In a（b）c（d） the spans cover
        // 1..4 and 5..8. Searching again from end keeps the loop moving forward, and a missing
        // partner ends the pass.
        while (end < textStr.length()) {
            start = textStr.indexOf('\uff08', end);
            end = textStr.indexOf('\uff09', start);
            if (start < 0 || end <= start) {
                break;
            }
            AlphaSpan alphaSpan = new AlphaSpan(0.6f);
            ssb.setSpan(alphaSpan, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            LogUtil.logDebug("MarkUpParser1 text=" + textStr + " setSpan start=" + start + " end=" + (end + 1));
        }
        end = 0;
        // ASCII parentheses are paired the same way. Nesting is not tracked, so in ((x)) only the
        // first four characters are dimmed.
        while (end < textStr.length()) {
            start = textStr.indexOf("(", end);
            end = textStr.indexOf(")", start);
            if (start < 0 || end <= start) {
                break;
            }
            AlphaSpan alphaSpan = new AlphaSpan(0.6f);
            ssb.setSpan(alphaSpan, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            LogUtil.logDebug("MarkUpParser2 text=" + textStr + " setSpan start=" + start + " end=" + (end + 1));
        }
        LogUtil.logDebug("MarkUpParser end text=" + textStr);
        LogUtil.logDebug("MarkUpParser ---------------------------------------------------------------------------------");
        return ssb;
    }

    public final MarkUpParser ensureLinkProcessor() {
        if (mLinkProcessor == null) {
            mLinkProcessor = new LinkProcessor();
        }
        return this;
    }
    public final MarkUpParser setLinkColor(@ColorInt int color) {
        mLinkColor = color;
        mLinkConfigured = false;
        return ensureLinkProcessor();
    }

    public final MarkUpParser setLinkTargets(Set<String> targets) {
        mLinkTargets = targets;
        mLinkConfigured = false;
        return ensureLinkProcessor();
    }

    public final MarkUpParser setLinkEnabled(boolean linkEnabled) {
        mLinkEnabled = linkEnabled;
        mLinkConfigured = false;
        return ensureLinkProcessor();
    }

    public final MarkUpParser ensureEmotionProcessor() {
        if (mEmotionProcessor == null) {
            mEmotionProcessor = EmotionProcessorFactory.getInstance().getEmotionProcessor(AppEnvironment.getInstance().getContext());
        }
        return this;
    }

    public CharSequence parse(CharSequence input) {
        if (input == null) {
            // Null input yields an empty string rather than null, unlike applyBracketSpans.
            return "";
        }
        CharSequence text = input;
        if (mEmotionProcessor != null) {
            // When mEmotionSize is set, the overload that takes a size is used.
            if (mEmotionSize != null) {
                text = mEmotionProcessor.process(text, mEmotionSize);
            } else {
                text = mEmotionProcessor.process(text);
            }
        }
        if (mMentionProcessor != null) {
            text = mMentionProcessor.process(text);
        }
        if (mLinkProcessor != null) {
            // Settings are copied only once per change. A setter call between parses clears the
            // flag, and the next parse copies them again.
            if (!mLinkConfigured) {
                if (mLinkColor != null) {
                    mLinkProcessor.setColor(mLinkColor);
                }
                if (mLinkTargets != null) {
                    mLinkProcessor.setTargets(mLinkTargets);
                }
                if (mLinkEnabled != null) {
                    mLinkProcessor.setEnabled(mLinkEnabled);
                }
                mLinkConfigured = true;
            }
            text = mLinkProcessor.process(text);
        }
        for (Processor processor: mProcessors) {
            text = processor.process(text);
        }
        // Bracket dimming runs last, over the output of every processor.
        return applyBracketSpans(text);
    }
}
