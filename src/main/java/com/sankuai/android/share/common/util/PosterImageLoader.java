/*
 * Fetches a poster config's image on a background pool and hands control back on the main thread.
 * load reads the bean's config and adjusts the URL on the caller's thread. A pool task then
 * decodes the image from a local file or over HTTP and stores the bitmap on the config before
 * posting the callback, so the callback can read the result straight from the config.
 */
package com.sankuai.android.share.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.android.share.bean.PosterConfig;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.util.ShareLogger;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the poster image of a bean (its poster config's image URL: http(s), file:// or a path) into the config off
 * the main thread, then calls back on the main thread; a failed load leaves the config without a bitmap.
 */
public final class PosterImageLoader {

    /**
     * Shared by every load; each load is one task, so several posters may decode at once.
     */
    private static final ExecutorService EXECUTOR = Jarvis.newCachedThreadPool("share-poster-image");

    private PosterImageLoader() {
    }

    public interface Callback {
        void complete();
    }

    public interface LoadCallback extends Callback {
    }

    /**
     * Runs the poster steps on the main thread.
     */
    public static class PosterLoadHandler extends Handler {

        /**
         * Bound to the main looper, so execute runs its runnable on the main thread whichever
         * thread calls it.
         */
        public PosterLoadHandler() {
            super(Looper.getMainLooper());
        }

        public void execute(Runnable runnable) {
            post(runnable);
        }
    }

    public static void loadPosterImage(Context context, ShareBaseBean bean, LoadCallback callback) {
        load(context, bean, callback);
    }

    /**
     * The callback is always posted to the main thread, never run inline, even when there is no
     * bean or config.
     */
    public static void load(Context context, ShareBaseBean bean, final Callback callback) {
        final PosterConfig config = bean == null ? null : bean.getPosterConfig();
        final Handler main = new Handler(Looper.getMainLooper());
        if (config == null) {
            main.post(callback::complete);
            return;
        }
        final String url = DimenUtils.adjustImageUrl(config.getPosterImageUrl());
        EXECUTOR.execute(() -> {
            // Set before the callback is posted; a failed decode writes null, replacing any
            // earlier bitmap.
            config.setPosterBitmap(decode(url));
            main.post(callback::complete);
        });
    }

    private static Bitmap decode(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
        }
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-2xx status or a missing body gives null after logging the status code.
            if (!response.isSuccessful() || response.body() == null) {
                ShareLogger.log("poster image load failed: " + response.code());
                return null;
            }
            try (InputStream in = response.body().byteStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            ShareLogger.log("poster image load failed: " + e.getMessage());
            return null;
        }
    }
}
