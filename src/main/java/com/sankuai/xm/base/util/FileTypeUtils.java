/*
 * Recognises GIF images by an extension with or without its dot, in any case, or by a Uri's path.
 */
package com.sankuai.xm.base.util;

import android.net.Uri;

/**
 * Kinds of image files.
 */
public class FileTypeUtils {
    public static boolean isGifExtension(String ext) {
        return ext != null && (ext.equalsIgnoreCase("gif") || ext.equalsIgnoreCase(".gif"));
    }

    public static boolean isGifUri(Uri uri) {
        // Only the path counts, so a query such as ?x=.gif does not match.
        String path = uri == null ? null : uri.getPath();
        return path != null && path.toLowerCase().endsWith(".gif");
    }
}
