// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.result.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Where a captured picture or video is written.
 */
public final class PicturePathUtil {

    private PicturePathUtil() {
    }

    public static Uri createMediaUri(Context context, boolean isImage, File file, String moduleName) {
        return file == null ? null : Uri.fromFile(file);
    }
}
