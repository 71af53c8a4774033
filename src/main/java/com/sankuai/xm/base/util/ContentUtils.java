package com.sankuai.xm.base.util;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Access to content providers.
 */
public class ContentUtils {
    /**
     * The resolver that queries go through: the context's own.
     */
    public static ContentResolver getResolverWrapper(Context context) {
        return context == null ? null : context.getContentResolver();
    }
}
