/*
 * Converts mention markup of the form @[ids|name] followed by a space into a displayed @name span
 * that carries the ids and the name, and converts such spans back into markup. mention and
 * mentionUsers build the markup and pass it to process. serialize is the reverse step for edited
 * text.
 */
package com.sankuai.xm.imui.common.processors;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.sankuai.xm.imui.common.view.TextSpan;

import java.util.regex.Pattern;

/**
 * @ 类型处理器
 * 范例：@[uid,uid,uid,uid|name] 。中括号后面有空格
 */

public class MentionProcessor implements Processor {

    /**
     * Accepts -1, a comma list of digits, or such a list in parentheses, then '|', a name without
     * whitespace, ']' and one whitespace character. The anchors require the candidate to be
     * exactly this.
     */
    public static final Pattern MENTION_PATTERN = Pattern.compile("^@\\[(-1|\\d+(,\\d+)*|\\(\\d+(,\\d+)*\\))\\|((?!\\s).)+]\\s$");

    /**
     * A value of 0 or less leaves the span's maximum width unset.
     */
    public int maxWidth = 0;


    public CharSequence mention(CharSequence target, long uid) {
        // A target containing whitespace fails the pattern, so the raw markup comes back
        // unconverted.
        return process("@[" + uid + '|' + target + "] ");
    }

    public CharSequence mentionUsers(CharSequence target, long [] uids) {
        if (uids != null && uids.length >= 1) {
            StringBuilder strUid = new StringBuilder("(");
            for (long uid : uids) {
                strUid.append(uid).append(",");
            }
            // Drops the trailing comma, so uids 5 and 7 give (5,7).
            strUid.deleteCharAt(strUid.length() - 1).append(")");
            return process("@[" + strUid + '|' + target + "] ");
        }
        // Null or empty uids return the target without any mention markup.
        return target;
    }

    /**
     * 将@转化为文本
     */
    public CharSequence serialize(Editable source) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(source);
        TextSpan[] spans = ssb.getSpans(0, ssb.length(), TextSpan.class);
        if (spans == null) {
            return ssb;
        }
        for (TextSpan span: spans) {
            if (span == null) {
                continue;
            }
            // Positions are read from ssb for each span because earlier replacements lengthen the
            // text and shift the later spans.
            int start = ssb.getSpanStart(span), end = ssb.getSpanEnd(span);
            if (start < 0 || end < 0 || start > end) {
                continue;
            }
            // Drops the first and last characters, which for spans made by process are the leading
            // '@' and the trailing space.
            String old = span.getText().substring(1, span.getText().length() - 1);
            ssb.replace(start, end, "@[" + span.getParam("uid") + '|' + old + "] ");
        }

        return ssb;
    }

    @Override
    public CharSequence process(CharSequence text) {
        int start = 0, end = 0;

        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        do {
            start = TextUtils.indexOf(ssb, "@[", start);
            // The candidate runs from "@[" to the first "] " after it. A failed pattern check
            // resumes the search from that "] ".
            if (start >= 0 && (end = TextUtils.indexOf(ssb, "] ", start)) > start) {
                String temp = TextUtils.substring(ssb, start, end + 2);
                if (!MENTION_PATTERN.matcher(temp).find()) {
                    start = end;
                    continue;
                }
                int indexInter = TextUtils.indexOf(ssb, '|', start + 2, end);
                // The first '|' ends the id list, since the ids themselves never contain one.
                String uid = TextUtils.substring(ssb, start + 2, indexInter);
                String name = TextUtils.substring(ssb, indexInter + 1, end);
                String newName = "@" + name + " ";
                TextSpan span = new TextSpan(newName);
                span.putParam("uid", uid);
                span.putParam("name", name);
                if (maxWidth > 0) {
                    span.setMaxWidth(maxWidth);
                }
                // The replacement shortens the text, and the search resumes at start, which now
                // holds the new name.
                ssb.replace(start, end + 2, newName);
                ssb.setSpan(span, start, start + newName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } while (start >= 0 && end >= start);
        return ssb;
    }

    public void setMaxWidth(int width) {
        maxWidth = width;
    }
}
