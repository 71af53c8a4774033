/*
 * Turns emotion names found in text into image spans. The constructor flattens the given emotion
 * groups into a map from name to drawable resource and compiles one alternation pattern from the
 * map's keys. Both stay fixed afterwards and are shared by every call. The process methods copy
 * the text into a SpannableStringBuilder and pass it to applySmileySpans, which scans with the
 * pattern and attaches a SmileyImageSpan over each known name. addSmileySpans runs the same scan
 * only to adjust a cursor offset.
 */
package com.sankuai.xm.imui.common.processors;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import androidx.annotation.NonNull;
import androidx.annotation.XmlRes;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.imui.common.entity.Emotion;
import com.sankuai.xm.imui.common.util.ResourcesParseUtils;
import com.sankuai.xm.imui.common.view.SmileyImageSpan;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionProcessor implements IEmotionProcessor {


    public final List<Emotion> mEmotions;
    /**
     * Maps each emotion name to its drawable resource id; it is empty when no emotions were given.
     */
    public final Map<String, Integer> mEmotionMap;
    /**
     * Null when the map has no names, which makes process return its input unchanged and
     * applySmileySpans return the offset untouched.
     */
    public final Pattern mPattern;
    public final Context mContext;


    public EmotionProcessor(@NonNull Context context, @XmlRes int resId) {
        this(context, ResourcesParseUtils.parserEmotion(context, ResourcesParseUtils.getXmlRes(context, resId, 0)));
    }

    public EmotionProcessor(@NonNull Context context, List<Emotion> emotions) {
        // Keeping the application context stops a long-lived processor from holding a
        // shorter-lived context such as an activity.
        mContext = context.getApplicationContext();
        mEmotions = emotions;
        // The map must exist before the pattern, because the pattern is compiled from its key set.
        mEmotionMap = buildEmotionMap(mEmotions);
        mPattern = buildPattern(mEmotionMap.keySet());
    }

    public final Map<String, Integer> buildEmotionMap(List<Emotion> emotions) {
        if (CollectionUtils.isEmpty(emotions)) {
            return Collections.emptyMap();
        }
        Map<String, Integer> emotionMap = new LinkedHashMap<>();
        for (Emotion emotion : emotions) {
            // Only groups whose type is 1 are mapped. A later item whose name is already present
            // overwrites the earlier icon but keeps the earlier position in the LinkedHashMap.
            if (emotion != null && emotion.type == 1) {
                for (Emotion.EmotionItem item : emotion.items) {
                    emotionMap.put(item.name, item.icon);
                }
            }
        }
        return emotionMap;
    }

    public final Pattern buildPattern(Set<String> emotionNames) {
        if (CollectionUtils.isEmpty(emotionNames)) {
            return null;
        }
        StringBuilder patternString = new StringBuilder((emotionNames.size() + 1) * 6);
        patternString.append('(');
        // Names are tried in map order, so where two names match at the same position, the one
        // inserted first wins rather than the longest. Quoting makes every character match
        // literally.
        for (String s : emotionNames) {
            if (s == null) {
                continue;
            }
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // The trailing '|' is turned into the closing parenthesis. If every name was null, no '|'
        // exists and the pattern is "()", which matches only zero-length text.
        if (patternString.indexOf("|") != -1) {
            patternString.replace(patternString.length() - 1, patternString.length(), ")");
        } else {
            patternString.append(')');
        }
        return Pattern.compile(patternString.toString());
    }

    public final int applySmileySpans(SpannableStringBuilder ssb, int maxSize, int offset) {
        if (mPattern == null || mEmotionMap.size() <= 0) {
            return offset;
        }
        // Matching runs on a string snapshot. setSpan does not change the text length, so the
        // match indices stay valid for ssb.
        Matcher matcher = mPattern.matcher(ssb.toString());
        while (matcher.find()) {
            String group = matcher.group();
            Integer res = mEmotionMap.get(group);
            if (res == null) {
                continue;
            }
            Drawable drawable = mContext.getResources().getDrawable(res);
            // With maxSize 0 or less, the bounds are left as the drawable came from resources.
            if (maxSize > 0) {
                drawable.setBounds(0, 0, maxSize, maxSize);
            }
            SmileyImageSpan span = new SmileyImageSpan(drawable, 2);
            ssb.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // With a positive offset the scan also corrects a cursor. A match covering it, such as
            // [smile] at 2..9 with offset 5, returns 2. The first match starting after the offset
            // returns the offset unchanged and stops spanning any later matches.
            if (offset > 0) {
                if (matcher.start() <= offset && matcher.end() > offset) {
                    return matcher.start();
                } else if (matcher.start() > offset) {
                    return offset;
                }
            }
        }
        return offset;
    }

    @Override
    public CharSequence process(CharSequence text) {
        // A maxSize of 0 leaves the drawable bounds unset.
        return process(text, 0);
    }

    @Override
    public int addSmileySpans(CharSequence text, int offset) {

        // The builder is a throwaway copy, so the caller gets only the returned offset and the
        // text passed in gets no spans.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        return applySmileySpans(ssb, 0, offset);
    }

    @Override
    public List<Emotion> getEmotions() {
        return mEmotions;
    }

    @NonNull
    @Override
    public CharSequence process(@NonNull CharSequence text, int maxSize) {
        if (mPattern == null) {
            return text;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        applySmileySpans(ssb, maxSize, 0);
        return ssb;
    }
}
