/*
 * Decides whether a TextView counts as showing text. Where the helper reports page type 1 and text
 * type 1, the text must be visible, contain a non-whitespace character and not equal one of the
 * ignored labels. Everywhere else, any visible, non-empty text matches.
 */
package com.meituan.android.common.weaver.impl.natives.matchers;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.meituan.android.common.weaver.impl.natives.PagePathHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 文字可见性判定
 */
public class TextViewMatcher extends ViewMatcher {
    /**
     * Whole texts that never count under the stricter check; a text that merely contains one of
     * them still matches.
     */
    public static final Set<CharSequence> ignoredTexts = new HashSet<>();

    static {
        ignoredTexts.add("MRN");
        ignoredTexts.add("CSR");
        ignoredTexts.add("SSR");
        ignoredTexts.add("新容器");
        ignoredTexts.add("网络实验室");
    }

    @Override
    public boolean matches(View view, PagePathHelper pagePathHelper) {
        if (!(view instanceof TextView)) {
            // 非文字视图不匹配
            return false;
        }
        TextView textView = (TextView) view;
        if (null != pagePathHelper) {
            if (1 == pagePathHelper.getPageType()) {
                if (1 == pagePathHelper.getTextType()) {
                    // 非空文字检测
                    return isVisibleNonBlankText(textView);
                }
            }
        }
        // 其余情况为可见文字检测
        return isVisibleText(textView);
    }

    public final boolean isVisibleNonBlankText(TextView view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        CharSequence text = view.getText();
        // Whitespace-only text such as "  " passes isVisibleText but fails here, since its trimmed
        // length is 0.
        return !TextUtils.isEmpty(text) && (TextUtils.getTrimmedLength(text) != 0) && !ignoredTexts.contains(text);
    }

    public final boolean isVisibleText(TextView view) {
        return (view.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(view.getText()));
    }
}
