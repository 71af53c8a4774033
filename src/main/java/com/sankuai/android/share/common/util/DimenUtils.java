package com.sankuai.android.share.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.TypedValue;

import com.meituan.like.android.common.utils.ScreenshotUtils;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sizes and image helpers of the share panel: dp to px, image URLs, and saving a poster to the gallery.
 */
public final class DimenUtils {

    private DimenUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The URL to load an image from: protocol-relative URLs ("//host/a.png") get https.
     */
    public static String adjustImageUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    /**
     * Saves the bitmap as a PNG in MediaStore's Pictures (the gallery) through the app's own image save; false when it
     * failed.
     */
    public static boolean saveBitmap(Activity activity, Bitmap bitmap) {
        return ScreenshotUtils.saveBitmapToGallery(activity, bitmap, "share_poster") != null;
    }

    /**
     * Saves the image at the URL (http(s), file:// or a path) to the gallery; false when it failed.
     */
    public static boolean saveImage(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url) || !(context instanceof Activity)) {
            return false;
        }
        String adjusted = adjustImageUrl(url);
        Bitmap bitmap;
        if (adjusted.startsWith("http://") || adjusted.startsWith("https://")) {
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(adjusted).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return false;
                }
                try (InputStream in = response.body().byteStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            bitmap = BitmapFactory.decodeFile(adjusted.startsWith("file://") ? adjusted.substring(7) : adjusted);
        }
        return saveBitmap((Activity) context, bitmap);
    }
}
