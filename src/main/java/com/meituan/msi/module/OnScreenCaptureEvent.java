/*
 * Reports screenshots to the page. register attaches a content observer to the external images
 * store, and each change there runs onMediaChanged on the main-looper handler. onMediaChanged asks
 * ScreenCaptureUtils for the newest qualifying image and publishes it unless its path equals the
 * last one reported. onRelease detaches the observer and clears it, so a later register can attach
 * a new one. lastReportedPath survives that cycle.
 */
package com.meituan.msi.module;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.meituan.msi.annotations.MsiSupport;
import com.meituan.msi.bean.ApiBean;
import com.meituan.msi.dispather.MsiDispatcher;
import com.meituan.msi.log.MsiLog;

/**
 * Watches MediaStore for new images and publishes "onUserCaptureScreen" when the newest one is a
 * fresh screenshot (see ScreenCaptureUtils). The same file is reported once.
 */
public class OnScreenCaptureEvent extends BaseApiModule {
    public static final String EVENT_NAME = "onUserCaptureScreen";

    @MsiSupport
    public static class ScreenCaptureInfo {
        public String displayName;
        public String filePath;
        public String mimeType;
        public long dateTaken;
        public String bucketName;
    }

    public Context context;
    public ContentObserver externalObserver;
    public String lastReportedPath;
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public String getModuleName() {
        return "onScreenCapture";
    }

    @Override
    public void onInitialize(Context context, ApiBean bean) {
        // A null bean is allowed; register then receives a null dispatcher.
        register(context, bean == null ? null : bean.dispatcher);
    }

    @Override
    public void onRelease(Context context, ApiBean bean) {
        if (externalObserver != null && this.context != null) {
            this.context.getContentResolver().unregisterContentObserver(externalObserver);
        }
        externalObserver = null;
    }

    public void register(Context context, MsiDispatcher dispatcher) {
        // Once an observer is attached, later calls do nothing, so the store is never observed
        // twice.
        if (context == null || externalObserver != null) {
            return;
        }
        // The application context is kept when there is one, so the observer is not tied to the
        // lifetime of the caller's context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        externalObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // The uri of the change is ignored, and the whole external images table is queried
                // each time.
                onMediaChanged(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
        };
        // Passing true also reports changes to descendant uris, such as single image rows.
        this.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
        MsiLog.info("OnScreenCaptureEvent registered");
    }

    public boolean isCaptureEnabled() {
        return externalObserver != null && isEnabled();
    }

    public void onMediaChanged(Uri contentUri) {
        // The current time is passed in whole seconds, as milliseconds divided by 1000.
        ScreenCaptureInfo info = ScreenCaptureUtils.queryLatestScreenshot(contentUri, this, System.currentTimeMillis() / 1000L);
        // A repeat of the last reported path is dropped, since one new file can cause more than
        // one change callback.
        if (info == null || TextUtils.equals(info.filePath, lastReportedPath)) {
            return;
        }
        lastReportedPath = info.filePath;
        publish(EVENT_NAME, info);
    }
}
