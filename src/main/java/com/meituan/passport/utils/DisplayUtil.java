/*
 * Static helpers for the login screens, with no shared state: density conversion, window setup,
 * keyboard hiding, string formatting, a mainland mobile-number check and agreement text with
 * tappable titles. formatTermText and buildPrivacyText both delegate to buildTermAgreeText, and
 * prepareActivity delegates to initWindow.
 */
package com.meituan.passport.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

/**
 * 登录页面的显示工具：窗口、软键盘、文案格式化和手机号校验
 */
public class DisplayUtil {

    private static final String AGREEMENT_URL = "https://www.app.example/agreement?title=";

    public static int dp2px(Context context, float dp) {
        // applyDimension gives a float that the cast truncates: at density 2.75, 10dp is 27.5
        // pixels and the method returns 27. A null context throws.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 登录页窗口：透明状态栏，输入法弹出时调整布局
     */
    public static void initWindow(Activity activity, Object config) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, so input fields are not
        // covered.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void prepareActivity(Activity activity, Object config) {
        initWindow(activity, config);
    }

    public static void hideSoftInput(Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        // The keyboard is closed through the focused view's window token; with nothing focused,
        // the call is skipped.
        View focus = fragment.getActivity().getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static CharSequence formatText(Context context, int formatRes, Object... args) {
        return context.getString(formatRes, args);
    }

    /**
     * 中国大陆手机号：1 开头的 11 位数字
     */
    public static boolean isValidPhoneNumber(String number) {
        // matches needs the whole string to fit: 13812345678 passes, while twelve digits, a
        // leading +86 or any spaces fail.
        return !TextUtils.isEmpty(number) && number.matches("1\\d{10}");
    }

    /**
     * 协议文案中每个《》包住的协议名变为可点击的链接
     */
    public static CharSequence buildTermAgreeText(Context context, String text, String operatorType) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        SpannableString spannable = new SpannableString(text);
        // Example: for 同意《用户协议》和《隐私政策》 the first span covers 《用户协议》 including its brackets and
        // links to the agreement URL plus the encoded title 用户协议; the search then resumes from
        // that 》 and links the second title the same way.
        int start = text.indexOf('《');
        while (start >= 0) {
            int end = text.indexOf('》', start);
            // An opening mark without a closing mark ends the loop and leaves the rest plain; text
            // with no 《 comes back as a SpannableString without spans.
            if (end < 0) {
                break;
            }
            String title = text.substring(start + 1, end);
            // Uri.encode percent-encodes the title so that Chinese text fits into the query
            // string.
            spannable.setSpan(new URLSpan(AGREEMENT_URL + Uri.encode(title)), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf('《', end);
        }
        return spannable;
    }

    public static CharSequence formatTermText(Context context, String text, String operatorType) {
        return buildTermAgreeText(context, text, operatorType);
    }

    public static CharSequence buildPrivacyText(Context context, String text, String operatorType) {
        return buildTermAgreeText(context, text, operatorType);
    }
}
