/*
 * Wraps PendingIntent.getBroadcast and getService to add FLAG_IMMUTABLE on API 31 (S) and above,
 * where a mutability flag is required.
 */
package com.meituan.like.android.common.hook;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PendingIntentHook {
    @SuppressLint("WrongConstant")
    public static PendingIntent hookGetBroadcast(Context context, int requestCode, Intent intent, int flags) {
        int pFlags = flags;
        // Only a flags value exactly equal to FLAG_UPDATE_CURRENT is widened. Combinations such as
        // FLAG_UPDATE_CURRENT|FLAG_ONE_SHOT, and 0, pass through unchanged.
        if (pFlags == PendingIntent.FLAG_UPDATE_CURRENT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, pFlags);
    }

    @SuppressLint("WrongConstant")
    public static PendingIntent hookGetService(Context context, int requestCode, Intent intent, int flags) {
        // 没有指定flags，默认值给一个
        int pFlags = flags;
        // Only flags == 0 is replaced. Non-zero flags, even without a mutability flag, go to
        // getService as given.
        if (pFlags == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                pFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
        }
        return PendingIntent.getService(context, requestCode, intent, pFlags);
    }
}
