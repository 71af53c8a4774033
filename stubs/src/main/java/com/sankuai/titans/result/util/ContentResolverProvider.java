// Stand-in for the KNB/Titans web container (com.dianping.titans*, com.sankuai.titans.*, com.sankuai.meituan.android.knb): a WebView host with a JS bridge.
package com.sankuai.titans.result.util;

import android.content.ContentResolver;
import android.content.Context;

/**
 * The content resolver a module may use.
 */
public final class ContentResolverProvider {

    private ContentResolverProvider() {
    }

    public static ContentResolver getContentResolver(Context context, String moduleName) {
        return context.getContentResolver();
    }
}
