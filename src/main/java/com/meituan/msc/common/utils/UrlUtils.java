package com.meituan.msc.common.utils;

import android.text.TextUtils;

/**
 * Page paths: "/pages/a/index?x=1" has the pure path "pages/a/index".
 */
public class UrlUtils {
    public static String getPathWithoutQuery(String path) {
        if (path == null) {
            return null;
        }
        int index = path.indexOf('?');
        return index >= 0 ? path.substring(0, index) : path;
    }

    /**
     * The path without query and without a leading "/" or a trailing ".html".
     */
    public static String getPurePath(String path) {
        String pure = getPathWithoutQuery(path);
        if (TextUtils.isEmpty(pure)) {
            return pure;
        }
        while (pure.startsWith("/")) {
            pure = pure.substring(1);
        }
        if (pure.endsWith(".html")) {
            pure = pure.substring(0, pure.length() - 5);
        }
        return pure;
    }

    /**
     * The path with one leading "/" (query kept), e.g. "pages/a?x=1" gives "/pages/a?x=1".
     */
    public static String formatPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        String formatted = path;
        while (formatted.startsWith("//")) {
            formatted = formatted.substring(1);
        }
        return formatted.startsWith("/") ? formatted : "/" + formatted;
    }
}
