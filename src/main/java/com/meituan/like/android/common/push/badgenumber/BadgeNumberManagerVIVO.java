/*
 * Sets the app's launcher badge count by calling the "change_badge" method on a launcher content
 * provider, passing this package name, an empty class name and the count in a Bundle. Failures are
 * only logged, and nothing is returned or thrown to the caller.
 */
package com.meituan.like.android.common.push.badgenumber;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.meituan.like.android.common.utils.LogUtil;

/**
 * 角标管理
 */
public class BadgeNumberManagerVIVO {
    private static final String TAG = "BadgeNumberManagerVIVO";

    public static void setBadgeNumber(Context context, int count) {
        Uri uri = Uri.parse("content://com.vivo.abe.provider.launcher.notification.num" );
        Bundle extra = new Bundle();
        extra.putString("package", context.getPackageName());
        extra.putString("class", "");
        extra.putInt("badgenumber", count);

        ContentProviderClient client = null;
        try {
            // An unstable client lets a crash in the provider's process surface here as a caught
            // exception rather than ending this app; it must be released in the finally block.
            client = context.getContentResolver().acquireUnstableContentProviderClient(uri);
        if (client != null) {
                Bundle result = client.call("change_badge" , null,  extra);
                int value = result.getInt("result");
                LogUtil.reportLoganWithTag(TAG,"setBadgeNumber result " + value);
    } else {
                LogUtil.reportLoganWithTag(TAG,"setBadgeNumber client == null");
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "setBadgeNumber Exception " + e);
        } finally {
            if (client != null) {
                client.release();
            }
        }
    }
}
