/*
 * Connects the app to Honor push. It checks the ROM, Honor SDK support and the manifest app id. On
 * a background executor it then enables the message service, initialises the Honor client and
 * reports the fetched token under channel 12. As a push channel it answers channel 12, claims
 * support through the same availability check, does nothing on register and clears the stored
 * token on unregister while push is enabled. The static log helpers tag every line with HonorPush.
 */
package com.dianping.honorpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dianping.base.push.pushservice.PushChannelManager;
import com.dianping.base.push.pushservice.PushLogger;
import com.dianping.base.push.pushservice.PushTokenReporter;
import com.dianping.base.push.pushservice.util.ROMUtils;
import com.dianping.base.push.pushservice.util.PushExecutor;
import com.dianping.base.push.pushservice.util.PushUtils;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;

public class HonorPushHelper implements PushChannelManager.PushChannel {

    public static int getAppId(Context context) {
        // 0 doubles as "missing": a failed lookup, null meta-data (caught as an exception) or an
        // absent key all leave 0, which isAvailable rejects.
        int appId = 0;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            appId = info.metaData.getInt("com.hihonor.push.app_id");
        } catch (Exception e) {
            HonorPushHelper.logError("getAppId", e);
        }
        return appId;
    }

    public static boolean isAvailable(Context context) {
        // The Honor SDK support check runs only when the ROM is Honor, because of
        // short-circuiting.
        if (!ROMUtils.isHonor() || !HonorPushClient.getInstance().checkSupportHonorPush(context))
            return false;

        //ApplicationInfo META-DATA包含HonorPush AppID才能注册
        if (getAppId(context) == 0) {
            HonorPushHelper.logInfo("AppId wrong");
            return false;
        }

        return true;
    }

    public static void startService(final Context context) {
        HonorPushHelper.logInfo("HonorPush startHonorPushService" + PushChannelManager.status);
        if (context != null) {
            // Nothing is scheduled unless push is enabled and the device passes isAvailable; a
            // null context is ignored.
            if (PushChannelManager.isPushEnabled(context) && isAvailable(context)) {
                PushExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The service component is enabled before init and disabled again if
                            // init or the token request throws synchronously; asynchronous
                            // failures reach only onFailure, which just logs.
                            PushUtils.enableComponent(context, DpHonorMessageService.class);
                            HonorPushClient.getInstance().init(context, true);
                            HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                                @Override
                                public void onSuccess(String token) {
                                    HonorPushHelper.logInfo("HonorPush getToken成功 token:" + token);
                                    if (!TextUtils.isEmpty(token)) {
                                        // Uses the same channel 12 and empty-token guard as
                                        // DpHonorMessageService.onNewToken, so both token paths
                                        // report alike.
                                        PushTokenReporter.reportToken(context, 12, token);
                                    }
                                }
                                @Override
                                public void onFailure(int errorCode, String errorString) {
                                    HonorPushHelper.logInfo("errorCode=" + errorCode +",errorString=" + errorString);
                                }
                            });
                        } catch (Exception e) {
                            HonorPushHelper.logInfo("HonorPush getToken错误 " + e);
                            PushUtils.disableComponent(context, DpHonorMessageService.class);
                        }
                    }
                });
            }
        }
    }

    public static void logDebug(String message) {
        PushLogger.log("HonorPush", message);
    }

    /**
     * Info and debug share one path through PushLogger.log; only errors use PushLogger.e with the
     * throwable.
     */
    public static void logInfo(String message) {
        logDebug(message);
    }

    public static void logError(String message, Throwable e) {
        PushLogger.e("HonorPush", message, e);
    }

    @Override
    public void register(Context context) {
    }

    @Override
    public void unregister(Context context) {
        if (PushChannelManager.isPushEnabled(context)) {
            // The token is cleared for the channel from getChannel, so it stays in step with the
            // 12 used when reporting.
            PushTokenReporter.clearToken(context, getChannel());
        }
    }

    @Override
    public boolean isSupported(Context context) {
        return isAvailable(context);
    }

    @Override
    public int getChannel() {
        // 12 is the Honor channel id, matching the pushchannel value and the reportToken argument
        // in DpHonorMessageService.
        return 12;
    }
}
