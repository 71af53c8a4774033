package com.sankuai.android.share.util;

import com.dianping.networklog.Logan;

/**
 * The share SDK's log: lines go to Logan under the "share" tag.
 */
public final class ShareLogger {

    private static final String[] TAGS = {"share"};

    private ShareLogger() {
    }

    public static void log(String message) {
        Logan.w("ShareSDK: " + message, 3, TAGS);
    }
}
