// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk): registration keeps the app key, and a note is
// handed to the Xiaohongshu app with a send intent when that app is installed; otherwise the share callback gets
// an error.
package com.xingin.xhssharesdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;

import java.util.ArrayList;
import java.util.UUID;

public class XhsShareSdk {
    static final String XHS_PACKAGE = "com.xingin.xhs";
    static final int ERROR_NOT_REGISTERED = -1;
    static final int ERROR_APP_NOT_INSTALLED = -2;
    static final int ERROR_START_FAILED = -3;

    private static String sAppKey;
    private static XhsShareCallback sShareCallback;

    /**
     * The config argument is ignored in this stub, whereas the real SDK applies its settings, such
     * as the file provider authority used for shared files.
     */
    public static void registerApp(Context context, String appKey, XhsShareGlobalConfig config,
                                   XhsShareRegisterCallback callback) {
        if (context == null || TextUtils.isEmpty(appKey)) {
            sAppKey = null;
            if (callback != null) {
                callback.onError(ERROR_NOT_REGISTERED, "empty app key", null);
            }
            return;
        }
        sAppKey = appKey;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void setShareCallback(XhsShareCallback callback) {
        sShareCallback = callback;
    }

    public static String shareNote(Context context, XhsNote note) {
        String sessionId = UUID.randomUUID().toString();
        if (sAppKey == null) {
            fail(sessionId, ERROR_NOT_REGISTERED, "sdk not registered");
            return sessionId;
        }
        PackageManager pm = context.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(XHS_PACKAGE);
        if (launch == null) {
            fail(sessionId, ERROR_APP_NOT_INSTALLED, "xhs app not installed");
            return sessionId;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        if (note.getImageInfo() != null && note.getImageInfo().imageList != null) {
            for (XhsImageResourceBean bean : note.getImageInfo().imageList) {
                uris.add(bean.uri);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setPackage(XHS_PACKAGE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TITLE, note.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, note.getContent());
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            fail(sessionId, ERROR_START_FAILED, String.valueOf(e.getMessage()));
            return sessionId;
        }
        if (sShareCallback != null) {
            sShareCallback.onSuccess(sessionId);
        }
        return sessionId;
    }

    private static void fail(String sessionId, int code, String message) {
        if (sShareCallback != null) {
            sShareCallback.onError(sessionId, code, message, null);
            sShareCallback.onError2(sessionId, code, code, message, null);
        }
    }
}
