/*
 * Builds android.resource uris that name a resource by its numeric id under the app's package.
 */
package com.sankuai.xm.integration.imageloader.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Uris of app resources for the image loader.
 */
public class ResourceUriUtils {
    public static Uri resourceToUri(Context context, int res) {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName()).appendPath(String.valueOf(res)).build();
    }
}
