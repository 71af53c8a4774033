package com.sankuai.android.share.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.interfaces.ShareTypes;

import org.json.JSONObject;

/**
 * Set-up and defaults of the share SDK.
 */
public final class ShareUtils {

    /**
     * The landing page shared when a bean has no link.
     */
    static final String DEFAULT_SHARE_URL = "https://share.example/";

    private static volatile Context appContext;

    private ShareUtils() {
    }

    /**
     * Keeps the application context and calls the listener on the main thread.
     */
    public static void init(Context context, final ShareTask.ShareTaskInitCompleteListener listener) {
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            listener.onComplete();
        } else {
            new Handler(Looper.getMainLooper()).post(listener::onComplete);
        }
    }

    public static String getDefaultValue() {
        return DEFAULT_SHARE_URL;
    }

    /**
     * Opens the app's page in the system settings, where the user grants the storage permission.
     */
    public static void openPermissionSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * Shows the text in the view, or hides the view when there is none.
     */
    public static void bindText(TextView view, String text) {
        if (view == null) {
            return;
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public static String getBuName(ShareBaseBean bean) {
        return bean == null || TextUtils.isEmpty(bean.getBuName()) ? "" : bean.getBuName();
    }

    public static String getCid(ShareBaseBean bean) {
        return bean == null || TextUtils.isEmpty(bean.getCid()) ? "" : bean.getCid();
    }

    public static JSONObject getTrace(ShareBaseBean bean) {
        return bean == null ? null : bean.getTrace();
    }

    /**
     * The id of this share on the channel: the bean's share id and the channel code ("" without a share id).
     */
    public static String getShareId(Context context, ShareTypes.ShareChannelType channelType, ShareBaseBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getMtShareId())) {
            return "";
        }
        return bean.getMtShareId() + (channelType == null ? "" : "_" + channelType.d());
    }

    /**
     * The link shared on the channel: the bean's link (or the landing page) naming the channel.
     */
    public static String getShareUrl(Context context, ShareTypes.ShareChannelType channelType, ShareBaseBean bean) {
        String url = bean == null || TextUtils.isEmpty(bean.getShareUrl()) ? DEFAULT_SHARE_URL : bean.getShareUrl();
        Uri uri = Uri.parse(url);
        if (channelType == null || !uri.isHierarchical() || uri.getQueryParameter("share_channel") != null) {
            return url;
        }
        return uri.buildUpon().appendQueryParameter("share_channel", channelType.name().toLowerCase()).build().toString();
    }
}
