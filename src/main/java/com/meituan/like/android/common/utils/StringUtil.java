/*
 * String and URL helpers: bracket handling over four ASCII and full-width bracket kinds, star
 * removal, escaping of &, < and >, and query-parameter inspection and rewriting through
 * android.net.Uri. The bracket methods share the three bracket lists. The URL methods share one
 * pattern: return the input unchanged on empty arguments or a failed parse, otherwise rebuild the
 * query with Uri.Builder. No state is kept between calls.
 */
package com.meituan.like.android.common.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.json.JSONObject;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * Entries are matched against single-character strings, so each must stay one char long; the
     * matching never pairs left and right by index, so any left bracket closes with any right
     * bracket.
     */
    public static final List<String> LEFT_BRACKETS = Arrays.asList("(", "（", "[", "【");
    public static final List<String> RIGHT_BRACKETS = Arrays.asList(")", "）", "]", "】");
    public static final List<String> ALL_BRACKETS = Arrays.asList("(", "（", "[", "【", ")", "）", "]", "】");

    /**
     * 对括号内的内容进行剔除，包括括号和括号内的内容。
     * type1: abc(bcd)efg，剔除后的结果为：abcefg；
     * type2: (bcd)efg，剔除后的结果为：efg；
     * type3: (bcd，没有匹配的右括号，不剔除，结果为：(bcd。
     */
    public static String excludeContentInBracket(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        // The stack holds indexes of still-unmatched left brackets; a right bracket met with an
        // empty stack stays in the text.
        Stack<Integer> stack = new Stack<>();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (LEFT_BRACKETS.contains(ch + "")) {
                stack.push(i);
            } else if (RIGHT_BRACKETS.contains(ch + "") && !stack.isEmpty()) {
                int start = stack.pop();
                // Cuts from the popped left bracket through this right bracket inclusive, then
                // resets i so the next pass reads the character that moved into start. Example
                // "a(b)c": left at 1, right at 3, text becomes "ac", i becomes 0 and then 1, which
                // is 'c'. Indexes still on the stack are below start and stay valid.
                text = text.substring(0, start) + text.substring(i + 1);
                i = start - 1;
            }
        }
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < text.length(); index++) {
            char currentChar = text.charAt(index);
            sb.append(currentChar);
        }
        return sb.toString();
    }

    /**
     * 判断括号是否对称，包括中文括号和英文括号。
     *
     * @param text 被判断的字符串
     */
    public static boolean isBracketSymmetry(String text) {
        // Only counts are compared, not order, so ")(" counts as symmetric; null or empty input is
        // treated as symmetric.
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        int leftCount = 0;
        int rightCount = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (LEFT_BRACKETS.contains(ch + "")) {
                leftCount++;
            } else if (RIGHT_BRACKETS.contains(ch + "")) {
                rightCount++;
            }
        }
        return leftCount == rightCount;
    }

    /**
     * 是否包含括号
     *
     * @return true代表包含
     */
    public static boolean containBracket(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (String bracket : ALL_BRACKETS) {
            if (text.contains(bracket)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 去掉*号
     */
    public static String excludeStarSign(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        try {
            // replaceAll takes a regex, hence the escaped star; on any exception the original text
            // is returned.
            return text.replaceAll("\\*","");
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("StringUtil","excludeStarSign error = " + e);
        }
        return text;
    }

    /**
     * 字符串中是否包含 key 参数
     *
     * @param urlString url串
     * @param param     参数key
     * @return true代表包含
     */
    public static boolean containsQueryParam(String urlString, String param) {
        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(param)) {
            return false;
        }
        // A null result and an exception from parse both lead to false.
        Uri uri = null;
        try {
            uri = Uri.parse(urlString);
        } catch (Exception ignored) {
        }
        if (uri == null) {
            return false;
        }
        // Only names are checked, so a key present with an empty value still counts.
        Set<String> names = uri.getQueryParameterNames();
        return names != null && names.contains(param);
    }

    /**
     * 对URL填充键值对
     *
     * @param urlString URL
     * @param param     链接参数key
     * @param value     链接参数value
     */
    public static String addQueryParam(String urlString, String param, String value) {
        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(param) || TextUtils.isEmpty(value)) {
            return urlString;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(urlString);
        } catch (Exception ignored) {
        }
        if (uri == null) {
            return urlString;
        }
        Uri.Builder builder = uri.buildUpon();
        // appendQueryParameter adds the pair even when the key already exists, so the URL can end
        // up with the key twice.
        builder.appendQueryParameter(param, value);
        return builder.build().toString();
    }

    /**
     * 对URL进行删除键值对
     *
     * @param urlString URL
     * @param param     要删除的键值对的key
     * @return 被修改后的url
     */
    public static String removeQueryParam(String urlString, String param) {
        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(param)) {
            return urlString;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(urlString);
        } catch (Exception ignored) {
        }
        if (uri == null) {
            return urlString;
        }
        Set<String> names = uri.getQueryParameterNames();
        if (names == null || !names.contains(param)) {
            return urlString;
        }
        // clearQuery drops the whole query, then each other name is re-added with
        // getQueryParameter, which returns only a name's first value, so repeated keys collapse to
        // one value.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : names) {
            if (!param.equals(name)) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        return builder.build().toString();
    }

    /**
     * 替换URL中指定key的值
     *
     * @param urlString URL
     * @param param     要替换的键值对的key
     * @param newValue  新的value
     * @return 被修改后的url
     */
    public static String replaceQueryParam(String urlString, String param, String newValue) {
        if (TextUtils.isEmpty(urlString) || TextUtils.isEmpty(param) || TextUtils.isEmpty(newValue)) {
            return urlString;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(urlString);
        } catch (Exception ignored) {
        }
        if (uri == null) {
            return urlString;
        }
        Set<String> names = uri.getQueryParameterNames();
        if (names == null || !names.contains(param)) {
            return urlString;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : names) {
            if (param.equals(name)) {
                builder.appendQueryParameter(param, newValue);
            } else {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        return builder.build().toString();
    }

    /**
     * 删除多个键值对
     *
     * @param urlString url
     * @param params    要删除的键值对的key合集
     * @return 删除后的url
     */
    public static String removeQueryParam(String urlString, List<String> params) {
        if (TextUtils.isEmpty(urlString) || params == null || params.isEmpty()) {
            return urlString;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(urlString);
        } catch (Exception ignored) {
        }
        if (uri == null) {
            return urlString;
        }
        Set<String> names = uri.getQueryParameterNames();
        // Unlike the single-key overload, this does not first check that any listed key is
        // present; a URL with no matching key is still rebuilt through the builder.
        if (names == null || names.isEmpty()) {
            return urlString;
        }
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : names) {
            if (!params.contains(name)) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        return builder.build().toString();
    }


    public static String replaceInvalidChar(String origin) {
        if(TextUtils.isEmpty(origin)) {
            return origin;
        }
        // & must be replaced first. Otherwise the &lt; and &gt; just produced would become
        // &amp;lt; and &amp;gt;. For example, "a<b&c" gives "a&lt;b&amp;c".
        String result = origin.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;");
        return result;
    }

    /**
     * 获取uri的所有键值对
     *
     * @param uri uri
     * @return 键值对
     */
    public static JSONObject getQueryParams(Uri uri) {
        JSONObject jsonObject = new JSONObject();
        // Returns an empty object, never null, for a null URI or one without query parameters.
        if (null == uri || null == uri.getQueryParameterNames() || uri.getQueryParameterNames().isEmpty()) {
            return jsonObject;
        }
        for (String key : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            try {
                // Each name maps to its first value only; a failed put is logged and that key is
                // skipped.
                jsonObject.put(key, value);
            } catch (Exception e) {
                LogUtil.reportLoganWithTag("StringUtil","jsonObject.put(key, value) error = " + e);
            }
        }
        return jsonObject;
    }
}
