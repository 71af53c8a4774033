/*
 * Holds assorted helpers: activity checks, numeric version comparison, clipboard copy, CRC32-based
 * experiment bucketing, message-id joining, device UUID lookup and keep-screen-on toggling.
 * Bucketing runs getUUID, then getExperimentUUID, then calculateCRC32, to turn a device id plus a
 * key into a percentage.
 */
package com.meituan.like.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.meituan.android.mmpaas.MmpaasParams;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.uuid.GetUUID;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

public final class CommonUtil {
    public static String CLIP_KEY = "xm_clip_content";

    private final static String TAG = "CommonUtil";

    public static boolean isValidActivityContext(Context context) {
        // Only a live Activity qualifies; an application or service context returns false.
        return context instanceof Activity && com.sankuai.xm.base.util.ActivityUtils.isActivityAlive(context);
    }

    /**
     * Compares dot-separated numeric parts left to right, padding the shorter version with zeros:
     * "1.2" vs "1.2.0" gives 0, and "1.10" vs "1.9" gives 1 because 10 > 9. A part that is not an
     * integer makes Integer.parseInt throw NumberFormatException.
     */
    public static int compareVersions(String version1, String version2) {
        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");

        int length = Math.max(v1.length, v2.length);
        for (int i = 0; i < length; i++) {
            int v1Part = i < v1.length ? Integer.parseInt(v1[i]) : 0;
            int v2Part = i < v2.length ? Integer.parseInt(v2[i]) : 0;

            if (v1Part < v2Part) {
                return -1;
            } else if (v1Part > v2Part) {
                return 1;
            }
        }

        return 0;
    }

    public static void copyText(Context context, String content) {
        if (context == null) return;
        Runnable runnable = () -> com.meituan.android.clipboard.ClipboardUtils.setText(content, CLIP_KEY, "<CLIPBOARD_TOKEN>");
        // On the main thread the copy runs inline; otherwise it is handed to ThreadPoolScheduler.runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            ThreadPoolScheduler.getInstance().runOnUiThread(runnable);
        }
    }

    public static long calculateCRC32(String input) {
        CRC32 crc32 = new CRC32();
        crc32.update(input.getBytes());
        return crc32.getValue();
    }

    // 用于实现动态化hornKey
    public static float calculateHornExperimentRange(Context context) {
        return calculateHornExperimentRange(context, "D600131298");
    }

    public static float calculateHornExperimentRange(Context context, String hornKey) {
        String uuid = getExperimentUUID(context);
        long maxValue = Integer.toUnsignedLong(-1);  // 2^32 - 1
        // CRC32 ranges from 0 to 2^32 − 1, so dividing by that maximum maps the hash onto 0 to
        // 100: a CRC of 2147483648 gives about 50.0. The same uuid and key always give the same
        // value.
        return calculateCRC32(uuid + hornKey) * 100.0F / maxValue;
    }

    public static String getExperimentUUID(Context context) {
        String uuid = getUUID(context);
        // Without a device UUID, a new random one is used on each call, so the bucket then changes
        // from call to call.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    /**
     * Null or empty ids are skipped and the trailing comma is removed: ["a", null, "b"] gives
     * "a,b", and if no id remains the result is "".
     */
    public static String getMessageIds(List<String> messages) {
        if (messages == null || messages.isEmpty()) {
            return "";
        }
        StringBuilder messageIds = new StringBuilder();

        for (String msgId : messages) {
            if (!TextUtils.isEmpty(msgId)) {
                messageIds.append(msgId).append(",");
            }
        }

        if (messageIds.length() > 0) {
            messageIds.deleteCharAt(messageIds.length() - 1);
        }

        return messageIds.toString();
    }

    public static String getUUID(Context context) {
        com.meituan.android.mmpaas.ParamGroup store = MmpaasParams.INSTANCE.group("device");
        // The cached value in the MmpaasParams "device" group comes first; only if it is empty is
        // GetUUID queried synchronously with a no-op callback, and a non-empty result is cached
        // back. The result can still be empty.
        String uuid = store.get("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            LogUtil.reportLoganWithTag(TAG, "从MMPaaS中getUUID为空");
            uuid = GetUUID.getInstance().getSyncUUID(context, (context1, u) -> {
            });
            if (!TextUtils.isEmpty(uuid)) {
                store.put("uuid", uuid);
            } else {
                LogUtil.reportLoganWithTag(TAG, "从GetUUID中getSyncUUID为空");
            }
        }
        return uuid;
    }

    public static void setKeepScreenOn(boolean keepScreenOn) {
        // Only the current top activity is affected, and nothing happens if it is not alive.
        Activity activity = AppLifecycle.getInstance().getTopActivity();
        if (com.sankuai.xm.base.util.ActivityUtils.isActivityAlive(activity)) {
            if (keepScreenOn) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }
}
