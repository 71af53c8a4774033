package com.meituan.msc.common.utils;

import android.net.Uri;

public class UriUtils {
    /**
     * A file inside a mini-program package ("dio://...").
     */
    public static boolean isDioUri(Uri uri) {
        return uri != null && "dio".equals(uri.getScheme());
    }
}
