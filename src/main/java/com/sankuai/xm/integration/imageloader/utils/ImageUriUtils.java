/*
 * Turns image sources into Uris: a URL is parsed as given and a file path becomes a file Uri;
 * empty or null input gives null.
 */
package com.sankuai.xm.integration.imageloader.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Uris of image sources.
 */
public class ImageUriUtils {
    public static Uri fromUrl(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    public static Uri fromPath(String path) {
        return TextUtils.isEmpty(path) ? null : Uri.fromFile(new File(path));
    }
}
