package com.sankuai.xm.integration.imageloader;

import android.content.Context;

import com.sankuai.xm.integration.imageloader.utils.BgBusinessMobileTrafficTrace;

/**
 * The names some callers use for loads of {@link ImageLoader2}.
 */
public class ImageLoader extends ImageLoader2 {
    public static Request loadUrl(String url) {
        return load(url);
    }

    public static Request loadResource(Context context, int res) {
        return load(BgBusinessMobileTrafficTrace.resourceToUri(context, res));
    }
}
